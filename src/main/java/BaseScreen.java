import com.telrivia.fullscreen.FullCn;

import javax.microedition.lcdui.Graphics;

abstract class BaseScreen extends FullCn {

  // Generic game related code

  public static int keyLeftSoft, keyRightSoft, keyFire;
  /**
   * True when the reported profiles include MIDP 2; this picks full-screen mode and the font
   * rendering path.
   */
  public static final boolean isMidp2 = System.getProperty("microedition.profiles").toLowerCase().indexOf("midp-2") >= 0;

  static {
    int type;

    //Use to determine keyboard events
    FullCn c = new FullCn() { public void paint(Graphics graphics) { } };

    //The key code set is chosen by which key codes the device accepts.
    try {
      // getKeyName throws IllegalArgumentException for a code the device does not use, so the
      // accepted codes decide which soft-key and fire set applies.
      c.getKeyName(-1);
      type = 1;
    } catch (IllegalArgumentException e) {
      try {
        c.getKeyName(21);
        type = 3;
      } catch (IllegalArgumentException e2) {
        type = 2;
      }
    }

    switch (type) {
      case 1:
        keyLeftSoft = -1;
        keyRightSoft = -4;
        keyFire = -11;
      break;
      case 2:
        keyLeftSoft = -20;
        keyRightSoft = -21;
        keyFire = -22;
      break;
      default:
        keyLeftSoft = 21;
        keyRightSoft = 22;
        keyFire = 23;
      break;
    }

    c = null;
  }

  /** Set full-screen mode on MIDP2 devices. */
  public BaseScreen() {
    if (isMidp2)
      setFullScreenMode(true);
  }
}
