package app.log;

import android.content.res.Resources;

public class Vector2 {
  public static final Vector2 ZERO = new Vector2(0, 0);

  private float x;
  private float y;

  private int resId;

  /**
   * Parses a string of the form "x|y". Text that is not a number becomes 0, but a missing "|"
   * throws.
   */
  public Vector2(String str) {
    this.x = 0;
    this.y = 0;
    this.resId = 0;
    parse(str);
  }

  private void parse(String str) {
    String[] parts = str.split("\\|");
    this.x = parseComponent(parts[0]);
    this.y = parseComponent(parts[1]);
  }

  /**
   * Reads the value from a string resource only once. No constructor shown sets resId, so this
   * currently does nothing.
   */
  public void resolve(Resources res) {
    if (this.resId != 0) {
      parse(res.getString(this.resId));
      this.resId = 0;
    }
  }

  public Vector2(float x, float y) {
    this.resId = 0;
    this.x = x;
    this.y = y;
  }

  private float parseComponent(String number) {
    float ret = 0.0f;
    try {
      ret = Float.parseFloat(number);
    } catch (NumberFormatException exception) {
      ret = 0.0f;
    }
    return ret;
  }

  public float getX() {
    return this.x;
  }

  public float getY() {
    return this.y;
  }

  public String toString() {
    return String.format("[%s, %s]", x, y);
  }
}
