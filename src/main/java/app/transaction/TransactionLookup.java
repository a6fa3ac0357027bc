/*
 * Maps an integer transaction code to a method name and exposes a descriptor string.
 */
package app.transaction;

public interface TransactionLookup {
    String getMethodName(int transactionCode);

    String getDescriptor();
}
