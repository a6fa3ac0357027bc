/*
 * File suffixes with their leading dot, plus a derived temporary name.
 */
package fileformat;

public enum FileExtension {
    JSON(".json"),
    ZIP(".zip");

    public final String suffix;

    FileExtension(String suffix) {
        this.suffix = suffix;
    }

    /**
     * For ZIP this gives ".temp.zip".
     */
    public String getTempName() {
        return ".temp" + suffix;
    }

    /**
     * Returns the suffix, so string concatenation yields ".json" rather than "JSON".
     */
    @Override
    public String toString() {
        return suffix;
    }
}
