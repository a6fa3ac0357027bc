package compat.oppo;

/**
 * Stub whose constructor always throws.
 */
public class OppoAppStub extends oppo.app.a_2 {
    public OppoAppStub() {
        // The cast picks one superclass constructor when a bare null would be ambiguous.
        super((String) null);
        // Any attempt to create this object fails, even after the superclass constructor has run.
        throw new RuntimeException("stub");
    }
}
