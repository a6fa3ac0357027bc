/*
 * Builds a map from Binder transaction code to method name by reflecting over the nested "$Stub"
 * class of the given class name. The constructor fills the map at once; if that class is missing
 * or a field can't be read, the stack trace is printed and any codes already read stay in the map.
 */
package transaction;

import java.lang.reflect.Field;
import java.util.HashMap;

public class TransactionCodes {
    private String className;
    private HashMap<Integer, String> codeNames = new HashMap<>();

    TransactionCodes(String className) {
        this.className = className;
        loadTransactionCodes();
    }

    private void loadTransactionCodes() {
        try {
            Class<?> clz = Class.forName(className + "$Stub");
            Field[] fields = clz.getDeclaredFields();
            for (Field field : fields) {
                if (field.getName().startsWith("TRANSACTION_")) {
                    field.setAccessible(true);
                    // The Class object is passed where an instance is expected, which works
                    // because stub transaction codes are static fields, whose receiver is ignored.
                    int code = field.getInt(clz);
                    // A field TRANSACTION_foo with value 3 becomes the entry 3 → "foo"; a repeated
                    // code keeps the name read last.
                    String name = field.getName().replaceFirst("TRANSACTION_", "");
                    codeNames.put(code, name);
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
