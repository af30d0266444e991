package dradalio.mobile.transfer.impl;

/**
 * Outside this package it can only be caught as IOException.
 */
class ParamsException extends TransferException {
    ParamsException(String message) {
        super(message);
    }
}
