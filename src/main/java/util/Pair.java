/*
 * Holds two values with value-based equality that compares both sides through ObjectUtils.equals.
 * The hash is the XOR of both hashes, with null counting as 0.
 */
package util;

public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F firstObj, S secondObj) {
        this.first = firstObj;
        this.second = secondObj;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        return ObjectUtils.equals(pair.first, this.first)
                && ObjectUtils.equals(pair.second, this.second);
    }

    public static <A, B> Pair <A, B> of(A firstObj, B secondObj) {
        return new Pair <A, B> (firstObj, secondObj);
    }

    public int hashCode() {
        int i;
        int j = 0;
        if (this.first == null) {
            i = 0;
        }else {
            i = this.first.hashCode();
        }
        if (this.second != null){
            j = this.second.hashCode();
        }
        // XOR is symmetric, so Pair(a, b) and Pair(b, a) share a hash, and a pair of two equal
        // values hashes to 0.
        return j ^ i;
    }

    public String toString() {
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
