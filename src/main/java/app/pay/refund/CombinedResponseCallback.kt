/*
 * Combines cancel-capable and flag-carrying callbacks; implementers supply onSuccess, onError,
 * onResult.
 */
package app.pay.refund

interface CombinedResponseCallback : ExtendedResponseCallback, FlaggedResponseCallback {
}
