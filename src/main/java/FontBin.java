/*
 * Loads a bitmap font of 224 glyphs from a packed bit stream and draws text with it, either
 * upright (layout 0) or rotated (layout 1 or 2). The constructor decodes each glyph into its own
 * byte array and lays all glyphs side by side along one strip, recording where each glyph starts
 * in glyphOffsets. render then paints that strip once in the chosen colour: into an ARGB int array
 * on MIDP 2 devices, otherwise into a mutable Image. The draw methods map each byte or character
 * to a glyph, copy that glyph's slice of the strip and advance by its width.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class FontBin extends BaseFont {
  /**
   * Each entry holds the glyph width in element 0, then height rows of bits with ceil(width / 8)
   * bytes per row, where bit k % 8 of byte k / 8 is column k.
   */
  byte[][] glyphs;
  /**
   * These are cumulative widths: glyph i starts at the sum of the widths of glyphs 0..i-1 along
   * the strip, so widths 4 and 6 give offsets 0, 4 and 10.
   */
  short[] glyphOffsets;
  Image image;
  int[] pixels;
  int color, background;
  DataInputStream stream = null;
  /**
   * These fields hold the readBits state: bytesRead is the number of valid bytes in buffer, bufPos
   * is the current byte and bitPos counts the bits already taken from it.
   */
  int bufferSize = 128;
  int bytesRead = 0;
  int bufPos = 0;
  int bitPos = 0;
  byte[] buffer;

  byte[] bitMasks = { (byte) 0b00000000, (byte) 0b00000001, (byte) 0b00000010, (byte) 0b00000100, (byte) 0b00001000, (byte) 0b00010000, (byte) 0b00100000, (byte) 0b01000000, (byte) 0b10000000 };

  /**
   * Layout 0 lays glyphs along x; layouts 1 and 2 lay them along y with each glyph turned, in
   * opposite directions.
   */
  private int layout;


  public FontBin(String fileName, int layout, int color, int background) throws Exception {
    //Open up the file.
    InputStream inputStream = this.getClass().getResourceAsStream(fileName);
    if (inputStream == null) {
      throw new IOException("QFontBin constructor can't open resource file.");
    }
    stream = new DataInputStream(inputStream);

    //Read the signature
    if (!(stream.readByte() == 0x51 && stream.readByte() == 0x46))
      throw new Exception("Signature check failure.");

    Thread.yield();

    //Read the height
    height = stream.readByte();

    //Read all the glyphs
    glyphs = new byte[224][];
    glyphOffsets = new short[224];

    //Input buffer for the bit reader.
    buffer = new byte[bufferSize];

    glyphOffsets[0] = 0;

    for (int i = 0; i < 224; i++) {
      //Read the width.
      byte width = readBits(5);

      //Array of rows for this glyph.
      int x = 0;
      // The array size is 1 + height * ceil(width / 8). A 5-bit width is at most 31, so a row is
      // at most 4 bytes.
      glyphs[i] = new byte[x + height * (width / 8 + (width % 8 > 0 ? 1 : 0)) + 1];
      glyphs[i][x++] = width;

      // Offsets are accumulated while glyphs are read, so glyph i's offset needs glyph i - 1 to be
      // decoded already.
      if (i > 0)
        glyphOffsets[i] = (short) (glyphOffsets[i - 1] + glyphs[i - 1][0]);

      //Read the pixels for each row
      for (int j = 0; j < height; j++) {
        //Repeat horizontally..
        int res = width;
        // Each row is read as full 8-bit bytes and then one short byte for the remainder; a width
        // of 11 reads 8 and then 3 bits per row.
        while (res >= 8) {
          glyphs[i][x++] = readBits(8);
          res -= 8;
        }
        if (res > 0) {
          glyphs[i][x++] = readBits(res);
        }
      }

      Thread.yield();
    }

    buffer = null;
    bitMasks = null;

    this.layout = layout;

    if (BaseScreen.isMidp2) {
      // The strip length is the last glyph's offset plus its width. In pixels, glyph i takes width
      // * height ints starting at offset * height.
      pixels = new int[(glyphOffsets[glyphOffsets.length - 1] + glyphs[glyphs.length - 1][0]) * height];
    } else if (layout == 0)
      image = Image.createImage(glyphOffsets[glyphOffsets.length - 1] + glyphs[glyphs.length - 1][0], height);
    else
      image = Image.createImage(height, glyphOffsets[glyphOffsets.length - 1] + glyphs[glyphs.length - 1][0]);

    Thread.yield();

    render(color, background);

    //Close!
    stream.close(); stream = null;
    inputStream = null;
    System.gc();
  }

  /**
   * Repaints the whole strip in the given colours. Glyphs are copied from the strip at draw time,
   * so a colour change takes effect only after this runs again.
   */
  public void render(int color, int background) {
    //If the color is different, these need to be re-generated.
    this.color = color;
    this.background = background;

    if (BaseScreen.isMidp2) {
      //Render pixels
      int i;
      // drawGlyph calls drawRGB with processAlpha true, so set pixels need full alpha, and unset
      // pixels are written with zero alpha so they stay transparent.
      color = color | 0xFF000000; //force alpha to 255

      //Draw the pixels
      for (i = 0; i < 224; i++) {
        fillGlyph(i, color);
        Thread.yield();
      }
    } else {
      Graphics graphics = image.getGraphics();
      graphics.setColor(background);
      graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
      graphics.setColor(color);
      for (int i = 0; i < 224; i++) {
        drawGlyphLines(graphics, i);
        Thread.yield();
      }
    }
  }

  /**
   * Writes one glyph into its block of pixels. Layout 0 fills row by row, width pixels per row.
   * Layouts 1 and 2 turn each column kk into a run of height pixels, layout 1 filling each run
   * from its far end and layout 2 storing the columns in reverse order, matching the height-wide
   * scanline drawGlyph uses.
   */
  private void fillGlyph(int index, int color) {
    int pos = glyphOffsets[index] * height; //starting pos in pixels
    int ii = 0;
    int rowWidth = (glyphs[index][0] / 8 + ((glyphs[index][0] % 8 > 0) ? 1 : 0));

    for (int jj = 0; jj < height; jj++) {
      for (int kk = 0; kk < glyphs[index][0]; kk++) {
        switch (layout) {
          case 0: ii = pos++; break;
          case 1: ii = pos + height * (kk + 1) - jj - 1; break;
          case 2: ii = pos + (glyphs[index][0] - 1 - kk) * height + jj; break;
        }

        if (((glyphs[index][1 + jj * rowWidth + kk / 8] >>> (kk % 8)) & 1) != 0)
          pixels[ii] = color;
        else
          pixels[ii] = 0x00000000;
      }
    }
  }

  /**
   * Returns the next width bits (1..8) of the stream, taking the bits of each byte from the low
   * end first, so the first bit read becomes bit 0 of the result. A new chunk is read whenever the
   * current one is used up.
   */
  private byte readBits(int width) throws IOException {
    //Collects the requested number of bits into a word.
    short word = 0;

    //Ensure bytes to extract words from.
    if (bufPos >= bytesRead) {
      bytesRead = stream.read(buffer);
      bitPos = 0;
      bufPos = 0;
    }

    //Explode and implode bits into word.
    for (int i = 0; i < width; i++) {
      word = (short) ((short) (word >>> 1) | ((short) ((buffer[bufPos] << (width - 1)) & bitMasks[width])));

      //Explode out the bits.  Correct bits assumed to be removed now on.
      buffer[bufPos] = (byte) ((buffer[bufPos] < 0 ? 256 + buffer[bufPos] : buffer[bufPos]) >> 1);

      //Move to next bit, or byte if we are at 8.
      bitPos++;
      if (bitPos >= 8) {
        //Move to next byte.
        bitPos = 0;
        bufPos++;

        //Get next bytes
        if (bufPos >= bytesRead) {
          bytesRead = stream.read(buffer);
          bufPos = 0;
        }
      }
    }
    return ((byte) word);
  }

  /**
   * Draws glyphs upright whatever the layout, mapping characters through CharMap.glyphIndex and
   * advancing x by each glyph's width.
   */
  public void drawString(Graphics graphics, int x, int y, String s) {
    int xx = x, clipX = graphics.getClipX(), clipY = graphics.getClipY(), clipW = graphics.getClipWidth(), clipH = graphics.getClipHeight(), i, glyph;

    for (i = 0; i < s.length(); i++) {
      glyph = CharMap.glyphIndex(s.charAt(i));
      drawGlyph(graphics, xx, y, glyph);
      xx += glyphs[glyph][0];
    }

    // Restores the clip that drawGlyph narrows on the Image path.
    graphics.setClip(clipX, clipY, clipW, clipH);
  }

  public void drawBytes(Graphics graphics, int x, int y, byte[] b, int offset, int length) {
    //Copy the x and y coords
    int xx = x, yy = y, clipX = graphics.getClipX(), clipY = graphics.getClipY(), clipW = graphics.getClipWidth(), clipH = graphics.getClipHeight();
    int i, glyph;

    // In rotated layouts the text runs along y, and the x argument becomes the starting y. Layout
    // 1 sets x to y + clipW - height and moves down. Layout 2 starts at x + clipH and moves up,
    // placing each glyph its width above the pen.
    switch (layout) {
      case 1: xx = y + clipW - height; yy = x; break;
      case 2: xx = y; yy = x + clipH; break;
    }

    // A byte maps to its unsigned value minus 32, and values below 32 map to glyph 0, giving
    // 0..223. 'A' (65) gives 33, and byte -56 (200) gives 168.
    for (i = offset; i < offset + length; i++) {
      //Shift it down by 32, because the first 32 are simply control codes.
      if (b[i] < 0)
        glyph = 256 + b[i] - 32;
      else {
        glyph = b[i] - 32;
        if (glyph < 0) glyph = 0;
      }

      drawGlyph(graphics, xx, layout == 2 ? yy - glyphs[glyph][0] : yy, glyph);
      switch (layout) {
        case 0: xx += glyphs[glyph][0]; break;
        case 1: yy += glyphs[glyph][0]; break;
        case 2: yy -= glyphs[glyph][0]; break;
      }
    }

    graphics.setClip(clipX, clipY, clipW, clipH);
  }

  public void drawChar(Graphics graphics, int x, int y, byte b) {
    int glyph;
    //Shift it down by 32, because the first 32 are simply control codes.
    if (b < 0)
      glyph = 256 + b - 32;
    else {
      glyph = b - 32;
      if (glyph < 0)
        glyph = 0;
    }
    drawGlyph(graphics, x, y, glyph);
  }

  /**
   * On MIDP 2 the glyph's block is copied straight from pixels, with a scanline of width for
   * layout 0 and of height for layouts 1 and 2. Otherwise the clip is shrunk to the glyph's cell
   * and the whole strip image is drawn shifted back by the glyph's offset, so only that glyph
   * shows; callers restore the clip.
   */
  protected void drawGlyph(Graphics graphics, int x, int y, int index) {
    if (BaseScreen.isMidp2) {
      if (layout == 0)
        graphics.drawRGB(pixels, glyphOffsets[index] * height, glyphs[index][0], x, y, glyphs[index][0], height, true);
      else
        graphics.drawRGB(pixels, glyphOffsets[index] * height, height, x, y, height, glyphs[index][0], true);
    } else {
      switch (layout) {
        case 0:
          graphics.setClip(x, y, glyphs[index][0], height);
          graphics.drawImage(image, x - glyphOffsets[index], y, Graphics.LEFT | Graphics.TOP);
          break;
        case 1:
          graphics.setClip(x, y, height, glyphs[index][0]);
          graphics.drawImage(image, x, y - glyphOffsets[index], Graphics.LEFT | Graphics.TOP);
          break;
        case 2:
          graphics.setClip(x, y, height, glyphs[index][0]);
          graphics.drawImage(image, x, y - glyphOffsets[index], Graphics.LEFT | Graphics.TOP);
          break;
      }
    }
  }

  /**
   * Plots each set bit as a one-pixel line at the glyph's place in the strip image, with the
   * coordinates swapped and mirrored according to layout.
   */
  protected void drawGlyphLines(Graphics graphics, int i) {
    int xx = 0, yy = 0;
    int rowWidth = (glyphs[i][0] / 8 + ((glyphs[i][0] % 8 > 0) ? 1 : 0));
    for (int j = 0; j < height; j++) {
      for (int k = 0; k < glyphs[i][0]; k++) {
        if (((glyphs[i][1 + j * rowWidth + k / 8] >>> (k % 8)) & 1) != 0) {
          switch (layout) {
            case 0: xx = glyphOffsets[i] + k; yy = j; break;
            case 1: xx = height - j; yy = glyphOffsets[i] + k; break;
            case 2: xx = j; yy = glyphOffsets[i] + glyphs[i][0] - k - 1; break;
          }
          graphics.drawLine(xx, yy, xx, yy);
        }
      }
    }
  }

  /**
   * Sums the glyph widths. Glyphs have no extra spacing, so this matches how far drawString
   * advances.
   */
  public int stringWidth(String s) {
    int wid = 0, i;
    for (i = 0; i < s.length(); i++)
      wid += glyphs[CharMap.glyphIndex(s.charAt(i))][0];
    return wid;
  }

  public int bytesWidth(byte[] b, int offset, int length) {
    int wid = 0, i, glyph;
    for (i = offset; i < offset + length; i++) {
      //Shift it down by 32, because the first 32 are simply control codes.
      if (b[i] < 0)
        glyph = 256 + b[i] - 32;
      else {
        glyph = b[i] - 32;
        if (glyph < 0) glyph = 0;
      }
      wid += glyphs[glyph][0];
    }
    return wid;
  }

  public int charWidth(byte b) {
    int glyph;
    if (b < 0)
      glyph = 256 + b - 32;
    else {
      glyph = b - 32;
      if (glyph < 0)
        glyph = 0;
    }
    return glyphs[glyph][0];
  }

  public int getHeight() {
    return height;
  }

}
