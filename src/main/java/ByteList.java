/**
 * Similar to a StringBuilder object, but stores a list of bytes for use with j2me.
 */
public class ByteList {

	/** The data of the byte list */
	public byte[] data;
	/** The length of the byte list */
	public int length;

	/**
	 * Constructs a byte list with a default capacity of 32.
	 */
	public ByteList() {
		this(32);
	}

	/**
	 * Constructs a byte list with initial capcity value
	 *
	 * @param capacity Initial capacity of the byte list.
	 */
	public ByteList(int capacity) {
		data = new byte[capacity];
		length = 0;
	}

}
