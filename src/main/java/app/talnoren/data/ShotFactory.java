/*
 * Declares a factory that builds a ShotRecord from a width and three strings, plus a method that
 * takes a ShotRecord back.
 */
package app.talnoren.data;

public interface ShotFactory {
    void accept(ShotRecord work);

    ShotRecord create(int width, String title, String tag, String data);
}
