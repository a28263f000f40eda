/*
 * Maps order-type codes to fixed English labels in a static table filled once when the class
 * loads. getTypeName returns "All" for any code not in the table; for example, 3 gives "All".
 */
package app.poll.labels;

import java.util.HashMap;

public class OrderTypeNames {
    static HashMap<Long, String> typeNames = new HashMap<>();

    static {
        typeNames.put(5L, "Pone Order");
        typeNames.put(8L, "Car Order");
        typeNames.put(0L, "Table");
        typeNames.put(9L, "Other Order");
        typeNames.put(86004L, "Online Order");
    }

    public static String getTypeName(long type) {
        if (typeNames.containsKey(type)) {
            return typeNames.get(type);
        }
        return "All";
    }
}
