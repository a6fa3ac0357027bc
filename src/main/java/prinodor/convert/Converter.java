/*
 * One-method contract that turns a From value into a To value.
 */
package prinodor.convert;

public interface Converter<From, To> {
    To convert(From from);
}
