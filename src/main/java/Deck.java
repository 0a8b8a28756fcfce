/*
 * Loads card definitions from a packed resource, deals cards by random index and cuts each dealt
 * card's artwork out of one of six sprite sheets. load stores every definition twice, so an index
 * and the index half the array away share one Card object, while the used flags track the two
 * copies separately. The pick methods mark indices used, and releaseCard clears them and drops the
 * shared artwork once neither copy is in use. Artwork is built in fillHand and fillAndLoadImages,
 * and the sheets stay cached in images only when the memory check in the constructor passes.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Deck {
	Card[] cards;
    boolean[] used;
    Random rnd;
    int[] hand;
    int handCount;
    /**
     * A sheet is chosen by card index / 20, and each sheet holds 20 cards of 58x38 pixels in two
     * rows of ten.
     */
    String[] cardPaths = { "/img/cr1.png", "/img/cr2.png", "/img/cb1.png", "/img/cb2.png", "/img/cg1.png", "/img/cg2.png" };
    Image[] images;
    boolean hasMemory = false;

    byte[] buffer;
    InputStream stream;
    private ByteArrayInputStream byteStream;
    private DataInputStream dataStream;

    public Deck() {
        load("/deck.dat");
        rnd = new Random();
        hand = new int[6];
        handCount = 0;

        // At or above this total heap size all six sheets are loaded once and kept. Below it,
        // fillHand and fillAndLoadImages load a sheet each time they need one and let it go.
        hasMemory = Runtime.getRuntime().totalMemory() >= 1300000;

        try {
            Card.border = Image.createImage("/img/cframebig.png");
            Card.typeIcons = Image.createImage("/img/cardbacks.png");
            if (hasMemory) {
              images = new Image[cardPaths.length];
              for (int i = 0; i < images.length; i++)
                  images[i] = Image.createImage(cardPaths[i]);
            }
        } catch (IOException e) { }
        Card.numbers = new DigitSprite("/img/numbs1.png");
        System.gc();
    }

    /**
     * Reads the next resource byte through a 1024-byte window. When dataStream runs off the end,
     * the next chunk is read over the same buffer and byteStream is rewound to its start. Returns
     * 0 if the refill fails. load must have set up the streams, and they are nulled when load
     * finishes.
     */
    protected byte readByte() {
      try {
        return dataStream.readByte();
      } catch (EOFException e) {
        try {
          stream.read(buffer);
          byteStream.reset();
          return dataStream.readByte();
        } catch (IOException e2) {
          return 0;
        }
      } catch (IOException e) { }
      return 0;
    }

    protected void load(String fileName) {
      buffer = new byte[1024];
      byteStream = new ByteArrayInputStream(buffer);
      dataStream = new DataInputStream(byteStream);

      stream = getClass().getResourceAsStream(fileName);

      //Read the amount of cards
      short cardCount = 0;
      try {
          //Read some bytes.
          stream.read(buffer);
          // The file starts with a big-endian short card count. Each card then follows as a
          // settings byte, kind, amount, an effect count with two bytes per effect, and then the
          // length-prefixed description and detail bytes.
          cardCount = dataStream.readShort();
      } catch (IOException e) { }

      // Each definition appears twice: index i and i + cardCount hold the same Card object, so a
      // card can be dealt twice while its artwork is built once. With 120 definitions, indices 5
      // and 125 are twins.
      cards = new Card[cardCount * 2];
      used = new boolean[cardCount * 2];

      //Process all the cards
      for (int i = 0; i < cardCount; i++) {
          //Duplicate the card.
          cards[i + cardCount] = cards[i] = new Card();

          //Parse some settings
          byte settings = readByte();
          // Bit 0 of settings sets playAgain and bit 1 sets discardable; the other bits are not
          // read.
          cards[i].playAgain = ((settings & 0b00000001) != 0);
          cards[i].discardable = ((settings & 0b00000010) != 0);
          cards[i].kind = readByte();
          cards[i].amount = readByte();
          cards[i].index = i;

          //Read all the effects
          byte effects = readByte();
          // Counts and lengths are signed bytes, so they must stay within 0..127 for these array
          // sizes to be valid.
          cards[i].effects = new byte[effects][2];
          for(int i2 = 0; i2 < effects; i2++) {
            cards[i].effects[i2][0] = readByte();
            cards[i].effects[i2][1] = readByte();
          }

          //Read the card description.
          byte descriptionLength = readByte();
          cards[i].description = new ByteList(descriptionLength);
          for (int i2 = 0; i2 < descriptionLength; i2++)
              cards[i].description.data[i2] = readByte();
          cards[i].description.length = descriptionLength;

          //Read the card details.
          byte detailLength = readByte();
          cards[i].detail = new ByteList(detailLength);
          for (int i2 = 0; i2 < detailLength; i2++)
              cards[i].detail.data[i2] = readByte();
          cards[i].detail.length = detailLength;

          used[i] = false;

          // These indexes mark extended-deck cards, which are only dealt when option 1 is set to 1.
          cards[i].extended = (i >= 34 && i <= 39) || (i >= 74 && i <= 79) || (i >= 114 && i <= 119);
      }

      //Clean up
      buffer = null;
      byteStream = null;
      dataStream = null;
      try {
        stream.close();
      } catch (IOException e) { }
    }

    /**
     * Deals indices into the empty part of hand, from handCount up to six, then builds artwork for
     * each new card that lacks it. For such a card its sheet is fetched, and every later new slot
     * needing the same sheet is cut in the same pass, so each sheet is opened at most once per
     * call.
     */
    public void fillHand() {
      for (int i = handCount; i < hand.length; i++)
          hand[i] = pickFreeIndex();

      //Start loading
      for (int i = handCount; i < hand.length; i++) {
        if (cards[hand[i]].artwork == null) {
	        int cardSet = cards[hand[i]].index / 20;
	        Image back = null;

          if (hasMemory) {
              back = images[cardSet];
          } else {
            try {
                back = Image.createImage(cardPaths[cardSet]);
            } catch (IOException e) { }
          }

          for (int j = i; j < hand.length; j++)
            if (cards[hand[j]].artwork == null && cards[hand[j]].index / 20 == cardSet) {
              // For index 47 the set is 47 / 20 = 2 (the third path) and the local index is 7,
              // giving the region x = 7 * 58 = 406, y = 0. Local index 13 would give x = 174, y =
              // 38.
              int cardIndex = cards[hand[j]].index % 20;
              cards[hand[j]].artwork = Image.createImage(58, 38);
              cards[hand[j]].artwork.getGraphics().drawRegion(back, (cardIndex % 10) * 58, (cardIndex / 10) * 38, 58, 38, 0, 0, 0, Graphics.LEFT | Graphics.TOP);
            }

          //The artwork is drawn to the image. We don't need to keep it around.
          back = null;
        }

        // A collection runs after each slot so that a sheet loaded on the low-memory path can be
        // reclaimed before the next one is created.
        System.gc();
      }

      // hand is now full, and nextHand hands the cards out from the end downward.
      handCount = hand.length;
    }

    /**
     * Pops the last dealt index and refills all six slots when none remain, so the first call
     * deals a full hand.
     */
    protected int nextHand() {
      if (handCount <= 0)
        fillHand();
      return hand[--handCount];
    }

    /**
     * Rejection sampling over the whole array: retries until it hits an index that is not in use
     * and that, unless option 1 is set to 1, is not an extended card.
     */
    protected int pickFreeIndex() {
      int cardIndex;
      do {
        cardIndex = Math.abs(rnd.nextInt()) % cards.length;
      } while (used[cardIndex] || (cards[cardIndex].extended && BattleScreen.optionChoices[1] != 1));
      used[cardIndex] = true;
      return cardIndex;
    }

		/**
		 * Works like pickFreeIndex but is limited to one sixth of the first half. A draw is
		 * accepted if either twin is free, and the first-half copy is preferred. With 240 cards,
		 * groupSize is 40, so group 2 spans 80..119 with twins 200..239.
		 */
		protected int pickIndexInGroup(int where) {
			int groupSize = cards.length / 6;
			int half = cards.length / 2;

			int cardIndex;

			do {
				cardIndex = ((groupSize) * where) + (Math.abs(rnd.nextInt()) % groupSize);
			} while ((used[cardIndex] || (cards[cardIndex].extended && BattleScreen.optionChoices[1] != 1)) && (used[cardIndex + half] || (cards[cardIndex + half].extended && BattleScreen.optionChoices[1] != 1)));

			if (used[cardIndex] || (cards[cardIndex].extended && BattleScreen.optionChoices[1] != 1)) {
				used[cardIndex + half] = true;
				return  cardIndex + half;
			} else {
				used[cardIndex] = true;
				return cardIndex;
			}
		}

    public void fillSlots(Player2 player) {
        //Pick the slots.
        for (int i = 0; i < player.slots.length; i++)
            if (player.slots[i] == -1)
                player.slots[i] = pickFreeIndex();
    }

    public void releaseCard(int index) {
        //Release the card.
        int half = cards.length / 2, tmp;
        used[index] = false;
        if (index >= half)
            tmp = index - half;
        else
            tmp = half + index;
        // Both twins share one Card, so the artwork is dropped only when the other copy is not in
        // use either. For 240 cards, releasing index 5 checks index 125.
        if (!used[tmp])
            cards[index].artwork = null;

        //Spring cleaning
        System.gc();

    }

		/**
		 * Draws any index, used or not, whose card lacks effect 41, and does not mark it as used.
		 */
		public int randomIndex() {
			int cardIndex;

			do {
				cardIndex = Math.abs(rnd.nextInt()) % (cards.length);
			} while (cards[cardIndex].hasEffect(41));

			return cardIndex;
		}
		
	/**
	 * Fills each empty (-1) slot with an index from group imageNum.
	 */
	public void fillSlotsFrom(Player2 player, int imageNum) {
		//Pick the slots.
		for (int i = 0; i < player.slots.length; i++) {
			if (player.slots[i] == -1) {
				player.slots[i] = pickIndexInGroup(imageNum);
			}
			
		}
	}

	/**
	 * Fills the player's slots from group imageNum, then builds artwork the same way as fillHand.
	 */
	public void fillAndLoadImages(Player2 player, int imageNum) {
		fillSlotsFrom(player, imageNum);

		for (int i = 0; i < player.slots.length; i++) {
			if (cards[player.slots[i]].artwork == null) {
				int cardSet = cards[player.slots[i]].index / 20;
				Image back = null;

				if (hasMemory) {
					back = images[cardSet];
				} else {
					try {
						back = Image.createImage(cardPaths[cardSet]);
					} catch (IOException e) { }
				}

				for (int j = i; j < player.slots.length; j++)
					if (cards[player.slots[j]].artwork == null && cards[player.slots[j]].index / 20 == cardSet) {
						int cardIndex = cards[player.slots[j]].index % 20;
						cards[player.slots[j]].artwork = Image.createImage(58, 38);
						cards[player.slots[j]].artwork.getGraphics().drawRegion(back, (cardIndex % 10) * 58, (cardIndex / 10) * 38, 58, 38, 0, 0, 0, Graphics.LEFT | Graphics.TOP);
					}

				//The artwork is drawn to the image. We don't need to keep it around.
				back = null;
			}

			System.gc();
		}
	}
}
