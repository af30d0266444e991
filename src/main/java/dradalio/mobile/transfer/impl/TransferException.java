package dradalio.mobile.transfer.impl;

import java.io.IOException;

/**
 * As an IOException it passes through the uploaders' throws IOException clauses.
 */
class TransferException extends IOException {
    TransferException(String message) {
        super(message);
    }
}
