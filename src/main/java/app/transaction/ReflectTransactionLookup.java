/*
 * At construction, maps transaction codes to method names by reading the static TRANSACTION_ int
 * fields of the named class's nested $Stub class, as generated for AIDL interfaces.
 */
package app.transaction;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ReflectTransactionLookup implements TransactionLookup {

    private HashMap<Integer, String> transactionNames = new HashMap<>();
    private String className;


    ReflectTransactionLookup(String className) {
        this.className = className;
        loadTransactionNames();
    }

    private void loadTransactionNames() {
        try {
            Class<?> stub = Class.forName(this.className + "$Stub");
            Field[] fields = stub.getDeclaredFields();
            for (Field field : fields) {
                String name = field.getName();
                if (name.startsWith("TRANSACTION_")) {
                    field.setAccessible(true);
                    // Because the field is static, the object passed to getInt is ignored. For
                    // example, TRANSACTION_getName holding 1 becomes the entry 1 to getName.
                    int code = field.getInt(stub);
                    String methodName = name.replaceFirst("TRANSACTION_", "");
                    transactionNames.put(code, methodName);
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException e) {
            // The error is only printed, which leaves the map empty or partly filled, so later
            // lookups return null.
            e.printStackTrace();
        }
    }

    @Override
    public String getMethodName(int code) {
        if (transactionNames.containsKey(code)) {
            return transactionNames.get(code);
        }
        return null;
    }

    @Override
    public String getDescriptor() {
        return this.className;
    }

}
