/*
 * Keeps the entries that the helper produces from the constructor string and a comma separator in
 * a copy-on-write list; isListed tests membership by equals.
 */
package whitelist;

import com.heytap.shield.utils.f_2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entries parsed from a comma-separated string.
 */
public class Whitelist {

    private List<String> list = new CopyOnWriteArrayList<>();

    public Whitelist(String pkgs) {
        list.clear();
        list.addAll(f_2.c(pkgs, ","));
    }

    public boolean isListed(String str) {
        // An empty list answers false for any input, including null.
        if (list.size() == 0) {
            return false;
        }
        return list.contains(str);
    }
}
