package dradalio.mobile.transfer.impl;

/**
 * Kept apart from ParamsException so upload failures can be caught separately.
 */
class UploadException extends TransferException {
    UploadException(String message) {
        super(message);
    }
}
