/*
 * Declares an enum with no constants, so it can have no instances.
 */
package app.placeholder;

public enum EmptyEnum {
    ;

    EmptyEnum() {
    }

}
