/**
 * Maps a char to a glyph index: space through 0xFF become ch-32, Cyrillic А..я become 160..223,
 * anything else 0.
 */
class CharMap {
	public final static int glyphIndex(char ch) {
		if (ch <= 0xFF && ch >= ' ') {
			return ch - ' ';
		}

		else if (ch >= 'А' && ch <= 'я') {
			return ((ch & 0xFF) + 176 - 32);
		}

		else {
			return 0;
		}
	}
}
