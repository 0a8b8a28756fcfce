/*
 * Runs a two-sided card battle on a MIDP canvas, together with its title menus, options page, two
 * text pages and game-over screen. The integer state chooses what paint draws: 1 and 3 draw the
 * board, 2 draws a moving card over a saved snapshot, 4 draws the end screen and 5 draws the
 * menus. The phase picks a menu page or tags which move is being animated. Each move first
 * snapshots the board into backBuffer; a 20 ms Timer then steps a card in 8.8 fixed point and
 * calls finishTurn, which applies card effects, checks for the end of the game and chains the next
 * deal or enemy move. Options persist as a 3-byte record in the "WarMage" record store and decide
 * which MIDI track plays.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * paint and keyPressed are called by the platform, while each animation's TimerTask calls
 * finishTurn on the Timer's own thread. The state, phase and animation fields are therefore
 * written from both sides.
 */
public class BattleScreen extends BaseScreen {
	WarMage mage;
	Deck    deck;
	/**
	 * Slots hold indices into deck.cards, and a negative value marks an empty slot. The selection
	 * and dealing code assume six slots. Both hands are created afresh by restartGame.
	 */
	Player2  playerHand;
	Player2  enemyHand;


	public static BaseFont font;
	public static BaseFont smallFont;

	/**
	 * 1 accepts hand input, 2 is a running animation, 3 draws the board while keys do nothing, 4
	 * is the end screen and 5 is the menus. checkEndOfGame briefly sets 0, which matches no case
	 * in paint.
	 */
	public int state = 5;         //State for paint() method
	/**
	 * On the board, 1 and 4 make paint render into backBuffer and then reset to 0. Values 2, 3, 5
	 * and 6 tag the running move as a deal to the player, an enemy play, a player play or a
	 * discard, and finishTurn branches on them. Menus use the MENU_ constants, and 222 to 224 mark
	 * draw, win and loss.
	 */
	public int phase = 0;         //Finer painting control

	/**
	 * The bottom 35 pixels hold the hand. This is set in the constructor and again on the first
	 * paint.
	 */
	public int boardY;            //Where the cards start
	/**
	 * -666 is a sentinel. The first paint replaces it with the top of the selected-card row, one
	 * card border tall and just above the hand strip, and also creates backBuffer at canvas size.
	 */
	public int handTop = -666;           //Where the bar with card appears

	//Animated card coords
	public int animX, animY;
	/**
	 * During a move these, like animX and animY, are in 8.8 fixed point: the pixel value times
	 * 256.
	 */
	public int targetX, targetY;
	/**
	 * Per-tick increments, also in 8.8.
	 */
	public int stepX, stepY;
	/**
	 * The card being animated, and the card whose effects finishTurn applies. The field keeps
	 * referring to it after its slot has been cleared.
	 */
	public Card movingUnit;
	Image      scoreBoard = null;
	/**
	 * Board snapshot without the moving card, taken when phase is 1 or 4. Each animation frame
	 * copies it and draws movingUnit over it.
	 */
	Image backBuffer = null;
	Image headerBg = null;
	/**
	 * Built once from headerBg by buildHeaderImage, which then drops headerBg.
	 */
	Image headerImage = null;
	Image headLine = null;
	Image towerTop = null;
	Image towerBody = null;
	Image waitImage = null;
	Image menuText = null;
	/**
	 * Holds the title art in the menus and, after checkEndOfGame, the composed end screen.
	 */
	Image titleBg = null;
	Image optionsBg = null;

	public static Image cardsImage = null;

	/**
	 * Each animation creates a fresh task and Timer here. finishTurn and onPause cancel and clear
	 * both.
	 */
	TimerTask moveTask;

	Timer timer;
	DigitSprite numbers = null;
	/**
	 * True after a restart until the first full deal. While it is set, completing a deal does not
	 * give the enemy a move. A played card with playAgain sets it again, so the player moves twice
	 * in a row.
	 */
	boolean    firstRound = true;
	/**
	 * Set when the player's played card hasSpecialEffect. The next FIRE then discards instead of
	 * playing, and discardCard clears the flag.
	 */
	boolean    pendingDiscard = false;
	Player musicPlayer;
	boolean    musicOn = true;
	/**
	 * While true, paint draws waitImage centered over everything. Callers set it around slow
	 * reloads and clear it afterwards.
	 */
	boolean    showWait = false;
	/**
	 * One-shot flag: the next board paint draws the first option's label and current choice at the
	 * top-left, then clears it.
	 */
	boolean    showHint = false;
	//Menu
	byte[] leftAlignedText = new byte[] {
-50, -49, -56, -47, -64, -51, -56, -59, 32, -54, -53, -64, -62, -56, -40, 58, 13,
49, 32, 45, 32, -15, -31, -16, -18, -15, 32, -22, -32, -16, -14, -5, 32, 40, 100,
114, 111, 112, 41, 13,
51, 32, 45, 32, -25, -30, -13, -22, -18, -30, -18, -23, 32, -16, -27, -26, -24, -20, 13,
48, 32, 45, 32, -30, -5, -11, -18, -28, 32, -30, 32, -20, -27, -19, -2, 13,
60, 62, 32, 45, 32, -30, -5, -31, -18, -16, 32, -22, -32, -16, -14, -5, 13,
70, 73, 82, 69, 32, 45, 32, -11, -18, -28, 32, -22, -32, -16, -14, -18, -23, 13, 13,
-45, -47, -53, -50, -62, -56, -33, 32, -49, -50, -63, -59, -60, -37, 58, 13,
45, 32, -30, -5, -15, -18, -14, -32, 32, -31, -32, -8, -19, -24, 32, 49, 53, 48, 13,
45, 32, -18, -28, -24, -19, 32, -24, -25, 32, -16, -27, -15, -13, -16, -15, -18, -30, 32, 49, 48, 48, 48, 13,
-45, -47, -53, -50, -62, -56, -59, 32, -49, -50, -48, -64, -58, -59, -51, -56, -33, 58, 13,
45, 32, -30, -5, -15, -18, -14, -32, 32, -31, -32, -8, -19, -24, 32, 48, 13, 13,
-17, -18, -28, -16, -18, -31, -19, -18, -15, -14, -24, 32, -19, -32, 32, -15, -32, -23, -14, -27, 13,
87, 87, 87, 46, 68, 82, 45, 83, 79, 70, 84, 46, 82, 85, 13};

	/**
	 * Like leftAlignedText, each line ends with byte 13, the carriage return that paint splits on.
	 * A doubled 13 gives a blank line. The bytes are drawn through the game font, not as Java
	 * chars.
	 */
	byte[] centeredText = new byte[] {
  -87, 50, 48, 48, 53, 32, 32, 68, 114, 46, 83, 79, 70, 84, 13,
  -46, -32, -29, -32, -19, -16, -18, -29, 13,
  -29, -16, -13, -17, -17, -32, 32, -22, -18, -20, -17, -32, -19, -24, -23, 13,
  68, 114, 46, 83, 69, 82, 86, 73, 67, 69, 13, 13,
  -48, -32, -25, -16, -32, -31, -18, -14, -9, -24, -22, -24, 58, 13, 13,
  -54, -18, -19, -18, -30, -32, -21, -18, -30, 32, -50, 46, -62, 46, 13,
  40, -20, -27, -19, -27, -28, -26, -20, -27, -19, -14, 44, 32, -25, -30, -13, -22, 41,
  13, 13,
  -46, -16, -13, -31, -9, -32, -19, -24, -19, 32, -64, 46, -34, 46, 13,
  40, -17, -16, -18, -29, -16, -32, -20, -20, -24, -16, -18, -30, -32, -19, -24, -27, 41,
  13, 13,
  -61, -13, -21, -27, -30, -15, -22, -24, -23, 32, -62, 46, -62, 46, 13,
  40, -29, -16, -32, -12, -24, -22, -32, 41, 13};

	/**
	 * Row of the menuText strip highlighted on the main menu. activateMenu maps 0 to a new game, 1
	 * to options, 2 and 3 to the two text pages, and 4 to exit.
	 */
	int menuIndex;
	/**
	 * Highlighted group on the options page; it wraps over optionGroups.length.
	 */
	int subIndex;

	/**
	 * Each group's first entry is its label and the rest are its choices. A one-entry group has no
	 * choice, and activateMenu treats that last group as the way back to the main menu.
	 */
	public final static byte[][][] optionGroups = {
      {{-57, -62, -45, -54, 58},
	  {-62, -54, -53, 46},
	  {-62, -37, -54, -53, 46, 32, -44, -50, -51},
	  {-62, -37, -54, -53, 46, 32, -62, -47, -59}},
	  {{-48, -64, -47, -40, 46, 32, -54, -50, -53, -50, -60, -64, 58},
	  {-62, -54, -53, 46},
	  {-62, -37, -54, -53, 46}},
	  {{-51, -64, -57, -64, -60}}};

	/**
	 * Selected choice per group, as an index into that group (1 and up, since 0 is the label).
	 * These are saved as bytes 1 and 2 of the options record. Group 0 also drives music: 3 turns
	 * it off and 2 silences only the in-game track.
	 */
	public static byte[] optionChoices = {1, 1};

	/**
	 * Phase values used while state is 5. They are kept apart from the small board phases and from
	 * the end values 222 to 224.
	 */
	public static final int MENU_MAIN = 40;
	public static final int MENU_OPTIONS = 41;
	public static final int MENU_LEFT_TEXT = 42;
	public static final int MENU_CENTERED_TEXT = 43;

	static MessageLog messageLog = null;

	/**
	 * Lets showTitle skip restarting music on its first call, since the constructor has already
	 * started the title track.
	 */
	boolean started=false;

	/**
	 * Options load first because musicOn and the choice of track depend on them. showTitle runs
	 * last because it reads deck, which loadResources creates.
	 */
	public BattleScreen(WarMage mage) {
		this.mage = mage;
		loadOptions();
		if (optionChoices[0]==3) {
			musicOn = false;
		}
		playMusic(-1);
		loadResources();
		boardY = getHeight() - 35;
		showTitle();
	}

	/**
	 * Draws according to state, treating 3 the same as 1. When phase is 1 or 4 the whole board
	 * goes into backBuffer instead of the screen. Phase is then reset to 0, so later paints reach
	 * the screen again.
	 */
	protected void paint(Graphics g) {
	  Graphics g2;
	  // On the first paint, the layout is derived from the real canvas height and the Card.border
	  // size; handTop is the y of the selected card and the message log.
	  if (handTop == -666) {
	    handTop = getHeight() - 35 - Card.border.getHeight() - 1;
	    boardY = getHeight() - 35;
	    backBuffer = Image.createImage(getWidth(), getHeight());
	  }
	  int actualState = state;
	  if (state == 3) {
	    actualState = 1;
	  }
	  g2 = g;
    //Double buffering for animation
    if ((actualState == 1) && ((phase == 1) || (phase == 4))) {
	    g2 = backBuffer.getGraphics();
	  }
	  switch (actualState) {
      case 1:
      //Board
      g2.setClip(0, 0, getWidth(), getHeight());
      // Tiles cardsImage across the whole canvas as the table background.
      for (int i = 0; i < getHeight(); i += cardsImage.getHeight()) {
        for (int j = 0; j < getWidth(); j += cardsImage.getWidth()) {
          g2.drawImage(cardsImage, j, i, Graphics.TOP|Graphics.LEFT);
        }
      }
      drawHud(g2);
      //Selected card
      if (playerHand.slots[playerHand.selected] >= 0) {
        g2.setClip(0, handTop, Card.border.getWidth(), Card.border.getHeight());
        deck.cards[playerHand.slots[playerHand.selected]].paint(g2);
      }
      //Card description or message
      g2.setClip(Card.border.getWidth(), handTop, getWidth()-Card.border.getWidth(), 40);
      messageLog.paint(g2);
       //Scores
      g2.setClip(75, getHeight() - 35 - scoreBoard.getHeight() - 1, scoreBoard.getWidth(), scoreBoard.getHeight());
      drawScores(g2);
      //Hand
      g2.setClip(0, boardY, getWidth(), 35);
      // The third argument is false only for the phase-1 snapshot taken before a play or discard.
      playerHand.draw(g2, deck, phase != 1);
      //Hint
      if (showHint) {
        showHint = false;
        g2.setClip(0, 0, getWidth(), getHeight());
        // Draws the label, then the current choice 3 pixels after it, matching the options page
        // layout.
        font.drawBytes(g2, 0, 0, optionGroups[0][0], 0, optionGroups[0][0].length);
        font.drawBytes(g2, font.bytesWidth(optionGroups[0][0], 0, optionGroups[0][0].length) + 3, 0, optionGroups[0][optionChoices[0]], 0, optionGroups[0][optionChoices[0]].length);
      }
      break;
      case 2:
      g2.setClip(0, 0, getWidth(), getHeight());
      g2.drawImage(backBuffer, 0, 0, Graphics.TOP|Graphics.LEFT);
      // animX and animY are in 8.8, so >>8 gives pixels. The clip covers one 25 by 35 card.
      g2.setClip(animX >> 8, animY >> 8, 25, 35);
      movingUnit.paintFrame(g2, false, true);
      break;
      case 4:
      g2.setColor(0x00000000);
      g2.fillRect(0, 0, getWidth(), getHeight());
      g2.setColor(0x00FFFFFF);
      if (titleBg != null) {
        g2.drawImage(titleBg, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
      else {
        // Fallback text for when no end image was built; phase 222, 223 or 224 picks draw, win or
        // loss.
        g2.drawString(phase == 222 ? "DRAW!" : phase == 223 ? "YOU WIN!" : phase == 224 ? "YOU LOOSE!" : "", 0, 0, Graphics.TOP | Graphics.LEFT);
      }
      break;
      case 5:
      if (titleBg == null) {
        try {
          titleBg = Image.createImage("/img/TitleBG.png");
        }
        catch (IOException e) {}
      }
      g2.setClip(0, 0, getWidth(), getHeight());
      // The art is centered horizontally and aligned to the bottom edge. Menu items are placed
      // relative to its corner at x, y.
      int x = (getWidth() - titleBg.getWidth()) / 2;
      int y = getHeight() - titleBg.getHeight();
      switch (phase) {
        case MENU_MAIN:
        g2.drawImage(titleBg, x, y, Graphics.TOP | Graphics.LEFT);
        // menuText is a strip of 10-pixel rows, one per item, so only the highlighted row is
        // copied.
        g2.drawRegion(menuText, 0, menuIndex * 10, menuText.getWidth(), 10, 0, x + 77, y + 188, Graphics.TOP | Graphics.LEFT);
        break;
        case MENU_OPTIONS:
        {
          int localY = 40;
          g2.drawImage(optionsBg, x, y, Graphics.TOP | Graphics.LEFT);
          for (int i = 0; i < optionGroups.length; i++) {
            int width1 = font.bytesWidth(optionGroups[i][0], 0, optionGroups[i][0].length);
            int width2 = 0;
            if (optionGroups[i].length > 1) {
              // The value sits 3 pixels after its label, and the pair is centered as one line.
              width2 = 3 + font.bytesWidth(optionGroups[i][optionChoices[i]], 0, optionGroups[i][optionChoices[i]].length);
            }
            int x1 = (getWidth() - (width1 + width2)) / 2;
            font.drawBytes(g2, x1, localY, optionGroups[i][0], 0, optionGroups[i][0].length);
            if (optionGroups[i].length > 1) {
              font.drawBytes(g2, x1 + width1 + 3, localY, optionGroups[i][optionChoices[i]], 0, optionGroups[i][optionChoices[i]].length);
            }
            // Marker bytes 62 and 60 bracket the highlighted group, 5 pixels before it and 1 pixel
            // after it.
            if (i == subIndex) {
              font.drawChar(g2, x1 - 5, localY, (byte)62);
              font.drawChar(g2, x1 + width1 + width2 + 1, localY, (byte)60);
            }
            localY += font.getHeight() + 5;
            // An extra 10 pixels before the last group set it apart from the option rows.
            if (i == optionGroups.length - 2) {
              localY += 10;
            }
          }
        }
        break;
        case MENU_LEFT_TEXT: {
          g2.drawImage(optionsBg, x, y, Graphics.TOP | Graphics.LEFT);
          // Starts a block 132 pixels tall at the vertical middle. Lines are cut at each byte 13,
          // and bytes after the last 13 would not be drawn.
          int localY = (getHeight() - 132) / 2;
          int lastStart = 0;
          // Left edge of a 96-pixel column centered on the screen.
          int x1 = (getWidth() - 96) / 2;
          for (int i = 0; i < leftAlignedText.length; i++) {
            if (leftAlignedText[i] == '\r') {
              font.drawBytes(g2, x1, localY, leftAlignedText, lastStart, i - lastStart);
              lastStart = i + 1;
              localY += font.getHeight();
            }
          }
        }
        break;
        case MENU_CENTERED_TEXT: {
          g2.drawImage(optionsBg, x, y, Graphics.TOP | Graphics.LEFT);
          int localY = (getHeight() - 132) / 2;
          int lastStart = 0;
          for (int i = 0; i < centeredText.length; i++) {
            if (centeredText[i] == '\r') {
              // Each line is centered by its own measured width.
              font.drawBytes(g2, (getWidth() - font.bytesWidth(centeredText, lastStart, i - lastStart)) / 2, localY, centeredText, lastStart, i - lastStart);
              lastStart = i + 1;
              localY += font.getHeight();
            }
          }
        }
        break;
      }
      break;
    }
    // Resetting here means only one paint per move goes into backBuffer.
    if ((phase == 1) || (phase == 4)) {
      phase = 0;
    }
    // Drawn after the switch so it covers everything drawn above it.
    if (showWait) {
      g2.setClip(0, 0, getWidth(), getHeight());
      g2.drawImage(waitImage, (getWidth() - waitImage.getWidth()) / 2, (getHeight() - waitImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }
  }

	/**
	 * Sets state 3 first, so playMusic picks the in-game track and keys do nothing during the
	 * rebuild. Resets the deck's used flags, card artwork and hand list, and drops the menu
	 * images. deck.fillHand runs while redrawNow has the wait image on screen.
	 */
	protected void restartGame() {
	  System.gc();
	  state = 3;
	  phase = 0;
	  firstRound = true;
	  messageLog.clear();
	  //Release ALL resources
	  for (int j = 0; j < deck.used.length; j++) {
	    deck.used[j] = false;
	    deck.cards[j].artwork = null;
	  }
	  deck.handCount = 0;
	  for (int j = 0; j < deck.hand.length; j++) {
	    deck.hand[j] = -1;
	  }
	  titleBg = null;
	  menuText = null;
	  optionsBg = null;
	  System.gc();
	  playMusic(-1);
	  playerHand = new Player2();
	  enemyHand = new Player2();
	  // The player hand is marked human, while the enemy's slots are filled first and the player's are
	  // dealt one by one by the animation.
	  playerHand.human = true;
	  System.gc();
	  deck.fillSlots(enemyHand);
	  redrawNow();
	  deck.fillHand();
	  showWait = false;
	  dealToEmptySlot(playerHand);
	}

	/**
	 * Returns to the main menu: releases the cards in the deck's hand, restarts the title music
	 * except on the first call, and reloads the three menu images.
	 */
	protected void showTitle() {
	  state = 5;
	  for (int i = 0; i < deck.handCount; i++) {
	    deck.releaseCard(deck.hand[i]);
	  }
	  deck.handCount = 0;
	  System.gc();
	  if (started) playMusic(-1);
	  else started=true;
	  try {
	    titleBg = null;
	    System.gc();
	    titleBg = Image.createImage("/img/TitleBG.png");
	    menuText = Image.createImage("/img/MenuText.png");
	    optionsBg = Image.createImage("/img/Options.png");
	  }
	  catch (IOException e) {}
	  menuIndex = 0;
	  phase = MENU_MAIN;
	  repaint();
	}

	/**
	 * Advances group 0's choice and wraps past the last entry back to 1; with four entries, 3
	 * becomes 1. Sets musicOn from the choice, restarts the matching track for the current state,
	 * and persists the result.
	 */
	protected void cycleOption() {
    optionChoices[0]++;
    if (optionChoices[0] >= optionGroups[0].length) {
      optionChoices[0] = 1;
    }
    if ((optionChoices[0] == 1) || (optionChoices[0] == 2)) {
      musicOn = true;
    }
    else if (optionChoices[0] == 3) {
      musicOn = false;
    }
    playMusic(-1);
    saveOptions();
  }

	/**
	 * The options record is 3 bytes: the marker 1, then choices 0 and 1. The first record whose
	 * first byte is 1 is overwritten; if there is none, a new record is added. Store errors are
	 * ignored, and the choices then last only in memory.
	 */
	protected void saveOptions() {
	  byte[] buffer = new byte[3];
	  byte[] bufferSet = new byte[] {1, optionChoices[0], optionChoices[1]};
	  try {
	    RecordStore rStore = RecordStore.openRecordStore("WarMage", true);
	    RecordEnumeration enumeration = rStore.enumerateRecords(null, null, false);
	    while (enumeration.hasNextElement()) {
	      int index = enumeration.nextRecordId();
	      rStore.getRecord(index, buffer, 0);
	      if (buffer[0] == 1) {
	        rStore.setRecord(index, bufferSet, 0, bufferSet.length);
	        rStore.closeRecordStore();
	        return;
	      }
	    }
	    rStore.addRecord(bufferSet, 0, bufferSet.length);
	    rStore.closeRecordStore();
	  }
	  catch (RecordStoreException e) {}
	  buffer = null;
	  bufferSet = null;
	  System.gc();
	}

	/**
	 * Copies the first record marked 1 into optionChoices, or sets both choices to 1 when no
	 * record is found. The store is opened with create set, so a first run makes an empty store
	 * and uses the defaults.
	 */
	protected void loadOptions() {
	  byte[] buffer = new byte[3];
	  try {
	    RecordStore rStore = RecordStore.openRecordStore("WarMage", true);
	    RecordEnumeration enumeration = rStore.enumerateRecords(null, null, false);
	    while (enumeration.hasNextElement()) {
	      int index = enumeration.nextRecordId();
	      rStore.getRecord(index, buffer, 0);
	      if (buffer[0] == 1) {
	        optionChoices[0] = buffer[1];
	        optionChoices[1] = buffer[2];
	        rStore.closeRecordStore();
	        return;
	      }
	    }
	    optionChoices[0] = 1;
	    optionChoices[1] = 1;
	    rStore.closeRecordStore();
	  }
	  catch (RecordStoreException e) {}
	  buffer = null;
	  System.gc();
	}

	/**
	 * Handles FIRE on a menu page; only the main and options pages respond. On options, row 0 goes
	 * through cycleOption for its music changes, row 1 only wraps its choice and saves, and row 2
	 * returns to the main menu.
	 */
	protected void activateMenu() {
	  switch (phase) {
	    case MENU_MAIN:
	    switch (menuIndex) {
	      case 0:
	      restartGame();
	      break;
	      case 1:
	      phase = MENU_OPTIONS;
	      subIndex = 0;
	      repaint();
	      break;
	      case 2:
	      phase = MENU_LEFT_TEXT;
	      repaint();
	      break;
	      case 3:
	      phase = MENU_CENTERED_TEXT;
	      repaint();
	      break;
	      case 4:
	      mage.notifyDestroyed();
	      break;
	    }
	    break;
	    case MENU_OPTIONS:
	    switch (subIndex) {
	      case 0:
	      cycleOption();
	      break;
	      case 1:
	      optionChoices[subIndex]++;
	      if (optionChoices[subIndex] >= optionGroups[subIndex].length) {
	        optionChoices[subIndex] = 1;
	      }
	      saveOptions();
	      break;
	      case 2:
	      phase = MENU_MAIN;
	      break;
	    }
	    repaint();
	    break;
	  }
	}

	/**
	 * Any key leaves the end screen or a text page. On menus, left and right act as up and down.
	 * FIRE plays the selected card on the board or activates the highlighted menu item. Raw number
	 * keys quit to the title (0), discard (1) and cycle the music option with a hint (3).
	 */
	protected void keyPressed(int code) {
	  int key = getGameAction(code);
	  if (state == 4) {//Game over
	    showTitle();
	    return;
	  }
	  if ((state == 5) && ((phase == MENU_LEFT_TEXT) || (phase == MENU_CENTERED_TEXT))) {
	    phase = MENU_MAIN;
	    repaint();
	    return;
	  }

	  if (state == 5) {
	    switch (key) {
	      case Canvas.LEFT:
	      key = Canvas.UP;
	      break;
	      case Canvas.RIGHT:
	      key = Canvas.DOWN;
	    }
	  }
	  switch (key) {
	    case Canvas.LEFT:
	    if (state == 1) {
	      // Moves left and wraps from slot 0 to 5, skipping slots that hold -1.
	      do {
	        playerHand.selected--;
	        if (playerHand.selected < 0) {
	          playerHand.selected = 5;
	        }
	      }
	      while (playerHand.slots[playerHand.selected] == -1);
	    }
	    break;
	    case Canvas.RIGHT:
	    if (state == 1) {
	      do {
	        playerHand.selected++;
	        if (playerHand.selected >= 6) {
	          playerHand.selected = 0;
	        }
	      }
	      while (playerHand.slots[playerHand.selected] == -1);
	    }
	    break;
	    case Canvas.UP:
	    if (state == 5) {
	      switch (phase) {
	        case MENU_MAIN:
	        menuIndex--;
	        if (menuIndex < 0) {
	          // The item count comes from the strip height at 10 pixels per row.
	          menuIndex = menuText.getHeight() / 10 - 1;
	        }
	        break;
	        default:
	        subIndex--;
	        if (subIndex < 0) {
	          subIndex = optionGroups.length - 1;
	        }
	      }
	    }
	    break;
	    case Canvas.DOWN:
	    if (state == 5) {
	      switch (phase) {
	        case MENU_MAIN:
	        menuIndex++;
	        if (menuIndex >= menuText.getHeight() / 10) {
	          menuIndex = 0;
	        }
	        break;
	        default:
	        subIndex++;
	        if (subIndex >= optionGroups.length) {
	          subIndex = 0;
	        }
	      }
	    }
	    break;
	    case Canvas.FIRE:
	    if (state == 1) {
	      playCard(playerHand);
	    }
	    else if (state == 5) {
	      activateMenu();
	    }
	    break;
	    default:
	    //Keys without a game action
	    switch (code) {
	      case Canvas.KEY_NUM0:
	      // Stops a running animation and its timer thread; showTitle starts the music again.
	      onPause();
	      showTitle();
	      return;
	      case Canvas.KEY_NUM1:
	      if (state == 1) {
	        discardCard(playerHand);
	      }
	      repaint();
	      return;
	      case Canvas.KEY_NUM3:
	      if (state == 1) {
	        cycleOption();
	        showHint = true;
	      }
	      repaint();
	      return;
	      default:
	      repaint();
	      return;
	    }
	  }
	  repaint();
	}
	/**
	 * Asks each hand whether it has beaten the other; when both have, the result is a draw. On any
	 * outcome it shows the wait image, sets phase 222, 223 or 224, releases the deck's hand, plays
	 * the matching track, and composes titleBg before switching to state 4. Returns true when the
	 * game has ended, so finishTurn stops there.
	 */
	protected boolean checkEndOfGame() {
    String bgImageName = "";
    int bgType = 0;
    boolean playerWins = playerHand.isOver(enemyHand);
    boolean enemyWins = enemyHand.isOver(playerHand);
    if (playerWins && enemyWins) {
      state = 3;
      phase = 0;
      showWait = true;
      repaint();
      serviceRepaints();
      showWait = false;
      bgImageName = "/img/EndDraw.png";
      bgType = 1;
      // State 0 matches no case in paint, so the board is not redrawn while the end screen is
      // being built.
      state = 0;
      phase = 222;
    }
    else if (playerWins) {
      state = 3;
      phase = 0;
      showWait = true;
      repaint();
      serviceRepaints();
      showWait = false;
      bgImageName = "/img/EndWin.png";
      bgType = 1;
      state = 0;
      phase = 223;
    }
    else if (enemyWins) {
      state = 3;
      phase = 0;
      showWait = true;
      repaint();
      serviceRepaints();
      showWait = false;
      bgImageName = "/img/EndLose.png";
      bgType = 1;
      state = 0;
      phase = 224;
    }
    if (bgType != 0) {
      for (int i = 0; i < deck.handCount; i++) {
        deck.releaseCard(deck.hand[i]);
      }
      deck.handCount = 0;
      System.gc();
      // The 4 is passed explicitly because state is still 0; playMusic then chooses the track by
      // phase.
      playMusic(4);
      Image bg=null;
      System.gc();
      try {
        bg = Image.createImage(bgImageName);
      }
      catch (IOException e) {}
      if (bg != null) {
        int sizeX = getWidth();
        int sizeY = getHeight();
        int x = 0;
        int y = 0;
        // Crops the image to the screen. A narrower screen takes the horizontal middle. A shorter
        // screen takes the vertical middle shifted 5 pixels down, clamped to the image bottom: a
        // 210-pixel image on a 208-pixel screen gives y = 1 + 5 = 6, which is clamped to 2.
        if (sizeX > bg.getWidth()) {
          sizeX = bg.getWidth();
        }
        else {
          x = (bg.getWidth() - sizeX) / 2;
        }
        if (sizeY > bg.getHeight()) {
          sizeY = bg.getHeight();
        }
        else {
          y = (bg.getHeight() - sizeY) / 2 + 5;
          if (y + sizeY > bg.getHeight()) {
            y = bg.getHeight() - sizeY;
          }
        }

        titleBg = Image.createImage(sizeX, sizeY);
        Graphics pGraphics = titleBg.getGraphics();
        pGraphics.drawRegion(bg, x, y, sizeX, sizeY, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
        try {
          bg = Image.createImage("/img/EndText.png");
          // EndText.png holds three equal rows, and phase minus 222 picks row 0, 1 or 2. The row
          // is drawn centered along the top edge.
          pGraphics.drawRegion(bg, 0, (phase - 222) * (bg.getHeight() / 3), bg.getWidth(), bg.getHeight() / 3, 0, (titleBg.getWidth() - bg.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);
        }
        catch (IOException e) {}
        pGraphics = null;
      }
      bg = null;
      System.gc();
      state = 4;
      repaint();
      serviceRepaints();
      return true;
    }
    return false;
  }

	/**
	 * Runs on the timer thread once the card arrives. It cancels the timer, blocks input with
	 * state 3, applies a played card's effects, and checks for the end of the game. It then
	 * continues the flow: after a deal or discard it deals the next empty slot or hands over to
	 * the enemy; after an enemy play it returns control to the player; after a player play it
	 * starts refilling the player's hand.
	 */
	protected void finishTurn() {
	  timer.cancel();
	  timer = null;
	  moveTask.cancel();
	  moveTask = null;
	  state = 3;
	  //Apply special effects
	  if ((phase == 3) || (phase == 5)) {
      if (movingUnit.hasEffect(41)) {
        // Effect 41 replaces the applied card with a random card from the deck that lacks effect 41.
        movingUnit = deck.cards[deck.randomIndex()];
      }
      // Effect 36 empties every occupied slot of the side that played: the player in phase 5, the
      // enemy in phase 3. Nothing is refilled here; the deal or fillSlots step that follows
      // refills those slots.
      if (movingUnit.hasEffect(36)) {
        Player2 victim;
        victim = (phase == 5) ? playerHand : enemyHand;
        for (int i = 0; i < victim.slots.length; i++) {
          if (victim.slots[i] >= 0) {
            deck.releaseCard(victim.slots[i]);
            victim.slots[i] = -1;
          }
        }
      }
      // Effect 40 empties the other side's slots and refills them at once. The player's slots are
      // refilled through deck.nextHand plus fillHand behind the wait image, the enemy's through
      // fillSlots.
      if (movingUnit.hasEffect(40)) {
        Player2 victim;
        victim = (phase == 3) ? playerHand : enemyHand;
        for (int i = 0; i < victim.slots.length; i++) {
          if (victim.slots[i] >= 0) {
            deck.releaseCard(victim.slots[i]);
            victim.slots[i] = -1;
          }
        }
        if (phase == 3) {
          for (int i = 0; i < victim.slots.length; i++) {
            victim.slots[i] = deck.nextHand();
          }
          showWait = true;
          repaint();
          serviceRepaints();
          deck.fillHand();
          showWait = false;
        }
        else {
          deck.fillSlots(victim);
        }
      }
      // Effect 43 removes only the other side's kind-2 cards. For the player it refills just the
      // emptied slots; for the enemy it calls fillSlots.
      if (movingUnit.hasEffect(43)) {
        Player2 victim;
        victim = (phase == 3) ? playerHand : enemyHand;
        for (int i = 0; i < victim.slots.length; i++) {
          if ((victim.slots[i] >= 0) &&
              (deck.cards[victim.slots[i]].kind == 2)) {
            deck.releaseCard(victim.slots[i]);
            victim.slots[i] = -1;
          }
        }
        if (phase == 3) {
          for (int i = 0; i < victim.slots.length; i++) {
            if (victim.slots[i] < 0) {
              victim.slots[i] = deck.nextHand();
            }
          }
          showWait = true;
          repaint();
          serviceRepaints();
          deck.fillHand();
          showWait = false;
        }
        else {
          deck.fillSlots(victim);
        }
      }
      boolean deunit = false;
      boolean desorc = false;
      // The || short-circuits: when effect 37 is present, hasEffect(38) is never called and desorc
      // stays false, so only one of the two applies. 37 removes the playing side's kind-2 cards
      // and 38 removes its kind-0 cards.
      if (((deunit = movingUnit.hasEffect(37)) ||
           (desorc = movingUnit.hasEffect(38)))) {
        Player2 victim;
        victim = (phase == 5) ? playerHand : enemyHand;
        if (phase == 5) {
          showWait = true;
          repaint();
          serviceRepaints();
        }
        for (int i = 0; i < victim.slots.length; i++) {
          if ((victim.slots[i] >= 0) &&
              ((deunit && (deck.cards[victim.slots[i]].kind == 2)) ||
              (desorc && (deck.cards[victim.slots[i]].kind == 0)))) {
            deck.releaseCard(victim.slots[i]);
            victim.slots[i] = -1;
          }
        }
        if (phase == 5) {
          // The refill argument is 0 after removing kind 2 and 2 after removing kind 0. The
          // player's refill also loads images behind the wait image.
          deck.fillAndLoadImages(victim, deunit ? 0 : 2);
          showWait = false;
        }
        else {
          deck.fillSlotsFrom(victim, deunit ? 0 : 2);
        }
      }

      // The first argument is the side that played the card.
      if (phase == 3) {
        movingUnit.applyEffects(enemyHand, playerHand);
      }
      else if (phase == 5) {
        movingUnit.applyEffects(playerHand, enemyHand);
      }
      repaint();
      serviceRepaints();
	  }
	  //Check end of game
	  if (checkEndOfGame()) return;

	  //Deal to Player
    if ((phase == 2) || (phase == 6)) {
      if (dealToEmptySlot(playerHand)) {
        return;
      }
      //Nothing to deal
      state = 3;
      phase = 0;
      redrawNow();
      deck.fillHand();
      showWait = false;
      state = 1;
      if (!firstRound) {
        placeHandCard(enemyHand);
      }
      // firstRound is kept while a discard is pending, so the refill after that discard can still
      // skip the enemy's move.
      if (!pendingDiscard) {
        firstRound = false;
      }
      return;
    }

	  repaint();
	  //Place enemy card
	  if (phase == 3) {
      // The enemy's slots are refilled instantly, without animation.
      deck.fillSlots(enemyHand);
      // playAgain makes the enemy play again straight away.
      if (movingUnit.playAgain) {
        state = 3;
        placeHandCard(enemyHand);
        return;
      }
      // Both hands tick when the enemy's move ends the round, and also in placeHandCard when the
      // enemy cannot afford its card.
      playerHand.tick();
      enemyHand.tick();
      state = 1;
	    repaint();
	    return;
	  }
	  else if (phase == 5) {
      state = 1;
      // The refill below is animated, and the enemy moves when that deal completes, in the branch
      // above.
      if (movingUnit.hasSpecialEffect()) {
        pendingDiscard = true;
      }
      if (movingUnit.playAgain) {
        firstRound = true;
      }
      dealToEmptySlot(playerHand);
    }
	}

	/**
	 * Ignores an empty slot or a card the player cannot afford, and becomes a discard while
	 * pendingDiscard is set. The card flies from its hand slot to x 85 at handTop, the
	 * selected-card spot. Its slot is cleared before the timer starts, and finishTurn continues
	 * with phase 5.
	 */
	protected void playCard(Player2 player) {
    if (player.slots[player.selected] < 0) {
      return;
    }
    Card card = deck.cards[player.slots[player.selected]];
    if (pendingDiscard) {
      discardCard(player);
      return;
    }
    if (!card.canAfford(player)) {
      return;
    }
    //Positions are 8.8 fixed point
    int cardPositions = (getWidth() << 8) / 6;
    animX = ((cardPositions + (cardPositions - 6400) / 5) * player.selected + 1) >> 8;
    animY = boardY - 2;
    targetX = 85;
    targetY = handTop;
    // From x 60 to 85: (25 << 8) / 8 = 800, or 3.125 pixels per tick. Shifting before dividing
    // keeps each step exact (distance times 32), so both axes arrive after exactly eight 20 ms
    // ticks.
    stepX = ((targetX - animX) << 8) / 8;
    stepY = ((targetY - animY) << 8) / 8;
    animX = animX << 8;
    animY = animY << 8;
    targetX = targetX << 8;
    targetY = targetY << 8;
    if (stepX == 0) {
      stepX = (targetX - animX < 0) ? -1 : 1;
    }
    if (stepY == 0) {
      stepY = (targetY - animY < 0) ? -1 : 1;
    }

    movingUnit = deck.cards[player.slots[player.selected]];
    // Phase 1, with state still 1, makes this synchronous paint fill backBuffer with the board
    // before the card leaves its slot.
    phase = 1;
    repaint();
    serviceRepaints();
    state = 2;
    phase = 5;
    deck.releaseCard(player.slots[player.selected]);
    player.slots[player.selected] = -1;

    // Each tick moves each axis until it reaches or passes its target, calls finishTurn once both
    // have, and repaints. The task acts only in state 2, and finishTurn leaves state 2
    // immediately.
    moveTask = new TimerTask() {
      BattleScreen screen;
      {
        screen = BattleScreen.this;
      }
      public void run() {
        switch (screen.state) {
          case 2:
          if ((screen.stepX < 0) ? (screen.animX > screen.targetX) : (screen.animX < screen.targetX)) screen.animX += screen.stepX;
          if ((screen.stepY < 0) ? (screen.animY > screen.targetY) : (screen.animY < screen.targetY)) screen.animY += screen.stepY;
          if (((screen.stepX < 0) ? (screen.animX <= screen.targetX) : (screen.animX >= screen.targetX)) && ((screen.stepY < 0) ? (screen.animY <= screen.targetY) : (screen.animY >= screen.targetY))) {
            screen.finishTurn();
          }
          screen.repaint();
          screen.serviceRepaints();
          break;
        }
      }
    };
    timer = new Timer();
    timer.schedule(moveTask, 20, 20);
  }

	/**
	 * Returns false and changes nothing for an empty slot or a card not marked discardable.
	 * Otherwise it logs a message, animates the card away from its slot with phase 6, and reports
	 * true.
	 */
	protected boolean discardCard(Player2 player) {
    if (player.slots[player.selected] < 0) {
      return false;
    }
    if (!deck.cards[player.slots[player.selected]].discardable) {
      return false;
    }
    messageLog.addEntry(1, 48858, -1, -1, false);
    int cardPositions = (getWidth() << 8) / 6;
    animX = ((cardPositions + (cardPositions - 6400) / 5) * player.selected + 1) >> 8;
    animY = boardY - 2;
    targetX = animY;
    targetY = getWidth();
    stepX = ((targetX - animX) << 8) / 8;
    stepY = ((targetY - animY) << 8) / 8;
    animX = animX << 8;
    animY = animY << 8;
    targetX = targetX << 8;
    targetY = targetY << 8;
    if (stepX == 0) {
      stepX = (targetX - animX < 0) ? -1 : 1;
    }
    if (stepY == 0) {
      stepY = (targetY - animY < 0) ? -1 : 1;
    }

    movingUnit = deck.cards[player.slots[player.selected]];
    phase = 1;
    repaint();
    serviceRepaints();
    state = 2;
    phase = 6;
    deck.releaseCard(player.slots[player.selected]);
    player.slots[player.selected] = -1;

    moveTask = new TimerTask() {
      BattleScreen screen;
      {
        screen = BattleScreen.this;
      }
      public void run() {
        switch (screen.state) {
          case 2:
          if ((screen.stepX < 0) ? (screen.animX > screen.targetX) : (screen.animX < screen.targetX)) screen.animX += screen.stepX;
          if ((screen.stepY < 0) ? (screen.animY > screen.targetY) : (screen.animY < screen.targetY)) screen.animY += screen.stepY;
          if (((screen.stepX < 0) ? (screen.animX <= screen.targetX) : (screen.animX >= screen.targetX)) && ((screen.stepY < 0) ? (screen.animY <= screen.targetY) : (screen.animY >= screen.targetY))) {
            screen.finishTurn();
          }
          screen.repaint();
          screen.serviceRepaints();
          break;
        }
      }
    };
    timer = new Timer();
    timer.schedule(moveTask, 20, 20);
    // A discard clears any pending discard, because playCard sends the player here while
    // pendingDiscard is set.
    pendingDiscard = false;
    return true;
  }

	/**
	 * Takes the leftmost empty slot, places deck.nextHand into it, and animates the card in from
	 * the right edge to that slot, dropping 2 pixels onto boardY, with phase 2. Returns false and
	 * starts nothing when all six slots are filled; finishTurn takes that as the end of the deal.
	 */
	protected boolean dealToEmptySlot(Player2 player) {
	  int cardPositions = (getWidth() << 8) / 6;
	  int worldPlace = cardPositions + (cardPositions - 6400) / 5;
	  for (int i = 0; i < 6; i++) {
	    if (player.slots[i] < 0) {
	      animX = getWidth();
	      animY = boardY - 2;
	      targetX = (worldPlace * i + 1) >> 8;
	      targetY = boardY;
	      stepX = ((targetX - animX) << 8) / 8;
	      stepY = ((targetY - animY) << 8) / 8;
	      animX = animX << 8;
	      animY = animY << 8;
	      targetX = targetX << 8;
	      targetY = targetY << 8;
	      if (stepX == 0) {
	        stepX = (targetX - animX < 0) ? -1 : 1;
	      }
	      if (stepY == 0) {
	        stepY = (targetY - animY < 0) ? -1 : 1;
	      }
	      // State 3 with phase 4 snapshots the board before the slot is filled. The new card is
	      // therefore absent from backBuffer and appears only as the moving sprite.
	      state = 3;
	      phase = 4;
	      repaint();
	      serviceRepaints();
	      player.slots[i] = deck.nextHand();
	      movingUnit = deck.cards[player.slots[i]];

	      //Animate
	      state = 2;
	      phase = 2;
	      moveTask = new TimerTask() {
	        BattleScreen screen;
	        {
	          screen = BattleScreen.this;
	        }
	        public void run() {
	          switch (screen.state) {
	            case 2:
	            if ((screen.stepX < 0) ? (screen.animX > screen.targetX) : (screen.animX < screen.targetX)) screen.animX += screen.stepX;
	            if ((screen.stepY < 0) ? (screen.animY > screen.targetY) : (screen.animY < screen.targetY)) screen.animY += screen.stepY;
	            if (((screen.stepX < 0) ? (screen.animX <= screen.targetX) : (screen.animX >= screen.targetX)) && ((screen.stepY < 0) ? (screen.animY <= screen.targetY) : (screen.animY >= screen.targetY))) {
	              screen.finishTurn();
	            }
	            screen.repaint();
	            screen.serviceRepaints();
	            break;
	          }
	        }
	      };
	      timer = new Timer();
	      timer.schedule(moveTask, 20, 20);
	      return true;
	    }
	  }
	  return false;
	}

	/**
	 * Enemy move, using the card chosen by pickCard. If the enemy can afford it, the card flies
	 * from above the top-left corner to the selected-card spot with phase 3, after a phase-4
	 * snapshot. Otherwise the code logs a message, releases the card, refills the enemy's slots,
	 * ticks both hands and gives input back with state 1.
	 */
	protected void placeHandCard(Player2 player) {
	  state = 3;
	  // pickCard's result is used as an index into deck.cards.
	  int candidate = player.pickCard(deck);
	  if (deck.cards[candidate].canAfford(player)) {
      animX = 0;
      animY = -35;
      targetX = 85;
      targetY = handTop;
      stepX = ((targetX - animX) << 8) / 8;
      stepY = ((targetY - animY) << 8) / 8;
      animX = animX << 8;
      animY = animY << 8;
      targetX = targetX << 8;
      targetY = targetY << 8;
      if (stepX == 0) {
        stepX = (targetX - animX < 0) ? -1 : 1;
      }
      if (stepY == 0) {
        stepY = (targetY - animY < 0) ? -1 : 1;
      }
      movingUnit = deck.cards[candidate];
      phase = 4;
      repaint();
      serviceRepaints();
      state = 2;
      deck.releaseCard(candidate);
      phase = 3;
      moveTask = new TimerTask() {
        BattleScreen screen;
        {
          screen = BattleScreen.this;
        }
        public void run() {
          switch (screen.state) {
            case 2:
            if ((screen.stepX < 0) ? (screen.animX > screen.targetX) : (screen.animX < screen.targetX)) screen.animX += screen.stepX;
            if ((screen.stepY < 0) ? (screen.animY > screen.targetY) : (screen.animY < screen.targetY)) screen.animY += screen.stepY;
            if (((screen.stepX < 0) ? (screen.animX <= screen.targetX) : (screen.animX >= screen.targetX)) && ((screen.stepY < 0) ? (screen.animY <= screen.targetY) : (screen.animY >= screen.targetY))) {
              screen.finishTurn();
            }
            screen.repaint();
            screen.serviceRepaints();
            break;
          }
        }
      };
      timer = new Timer();
      timer.schedule(moveTask, 20, 20);
      return;
    }
    //Deal failed
    messageLog.addEntry(2, 48858, -1, -1, false);
    deck.releaseCard(candidate);
    deck.fillSlots(enemyHand);
    playerHand.tick();
    enemyHand.tick();
    repaint();
    phase = 0;
    state = 1;
  }

	/**
	 * Shows the wait image immediately by painting synchronously. Callers clear showWait after
	 * their slow step, and the image stays on screen until the next paint.
	 */
	protected void redrawNow() {
    showWait = true;
    repaint();
    serviceRepaints();
	}

	/**
	 * A negative argument means the current state. The title state plays the title track; state 4
	 * picks draw, win or lose by phase; any other state plays the game track unless choice 2
	 * leaves it silent. The old player is closed first, the new one loops indefinitely, and errors
	 * are ignored. With music off, any player is closed.
	 */
	protected void playMusic(int gameState) {
	    if (gameState<0) gameState = state;
	    System.gc();
	    if (musicOn) {
	      String filename = "";
	      switch (gameState) {
	        case 5:
	        filename = "/title.mid";
	        break;
	        case 4:
	        switch (phase) {
	          case 222:
	          filename = "/draw.mid";
	          break;
	          case 223:
	          filename = "/win.mid";
	          break;
	          default:
	          filename = "/lose.mid";
	        }
	        break;
	        default:
	        if (optionChoices[0]==2) {
	          filename = "";
	        }
	        else {
	          filename = "/bgmuzic.mid";
	        }
	      }
	      try {
	        if (musicPlayer != null) {
	          musicPlayer.close();
	          musicPlayer = null;
	          System.gc();
	        }
	        if (filename.length() > 0) {
	          musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(filename), "audio/midi");
	          musicPlayer.setLoopCount(-1);
	          musicPlayer.realize();
	          musicPlayer.start();
	        }
	      }
	      catch (Exception e) {
	      }
	      System.gc();
	    }
	    else {
	      try {
	        musicPlayer.close();
	      }
	      catch (Exception e) {
	      }
	      musicPlayer = null;
	      System.gc();
	    }
	}

	/**
	 * Crops headerBg to the screen width and to the space above handTop. Extra width is trimmed
	 * equally from both sides. Extra height is trimmed four fifths from the top and one fifth from
	 * the bottom: height 120 with handTop 100 gives an excess of 20 and cutY 16, keeping rows 16
	 * to 115. When handTop is at or below the image's bottom, the full height is kept.
	 */
	protected void buildHeaderImage() {
	  int cutX;
	  int destX;
	  int gotX;
	  int cutY;
	  int gotY;
	  int screenX = getWidth();
	  int wallX = headerBg.getWidth();
	  int wallY = headerBg.getHeight();
	  if (screenX < wallX) {
	    cutX = (wallX - screenX) / 2;
	    destX = 0;
	    gotX = screenX;
	  }
	  else {
	    destX = 0;
	    cutX = 0;
	    gotX = wallX;
	  }
	  cutY = wallY - handTop;
	  if (cutY < 0) {
	    cutY = 0;
	  }
	  if (cutY > 0) {
	    cutY = cutY - cutY / 5;
	  }
	  gotY = (handTop >= wallY) ? wallY - cutY : handTop;
	  headerImage = Image.createImage(gotX, gotY);
	  headerImage.getGraphics().drawRegion(headerBg, cutX, cutY, gotX, gotY, 0,
	      destX, 0, Graphics.TOP | Graphics.LEFT);
	  headerBg = null;
	}

	/**
	 * Draws one tower: a body slice whose height scales value against 150 (modes 1 and 3) or 100
	 * (modes 2 and 4), topped by a 9-pixel cap. Modes 3 and 4 mirror the body and take the cap
	 * from a different column. With a header 60 tall, baseY is 57; value 75 in mode 1 gives 48 ×
	 * 75 / 150 = 24 pixels of body, with the cap's top at y 24. A value of 150 puts the cap's top
	 * at y 0.
	 */
	protected void drawTowerBar(Graphics g, int x, int mode, int value) {
	  int bodyX;
	  int topX;
	  int transform = 0;
	  int bodyWidth;
	  int topWidth;
	  int scaledHeight;
	  int xOffs;
	  int baseY = headerImage.getHeight() - 3;
	  switch (mode) {
	    case 1:
	    bodyX = 0;
	    topX = 0;
	    bodyWidth = 11;
	    topWidth = 13;
	    scaledHeight = 150;
	    xOffs = 1;
	    break;
	    case 2:
	    bodyX = 11;
	    topX = 26;
	    bodyWidth = 9;
	    topWidth = 7;
	    scaledHeight = 100;
	    xOffs = -1;
	    break;
	    case 3:
	    bodyX = 0;
	    topX = 13;
	    bodyWidth = 11;
	    topWidth = 13;
	    transform = Sprite.TRANS_MIRROR;
	    scaledHeight = 150;
	    xOffs = 1;
	    break;
	    default:
	    bodyX = 11;
	    topX = 33;
	    transform = Sprite.TRANS_MIRROR;
	    bodyWidth = 9;
	    topWidth = 7;
	    scaledHeight = 100;
	    xOffs = -1;
	    break;
	  }
	  value = (baseY - 9) * value / scaledHeight;
	  g.drawRegion(towerBody, bodyX, 0, bodyWidth, value, transform, x + xOffs, baseY - value, Graphics.TOP | Graphics.LEFT);
	  g.drawRegion(towerTop, topX, 0, topWidth, 9, 0, x, baseY - value - 9, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the cropped header, the line above the selected-card row, and four towers with their
	 * numbers. The player's strength and agility are at x 1 and 34; the enemy's are mirrored from
	 * the right edge. Each number is drawn twice: first with Card.numbers one pixel right and up,
	 * then with numbers on top. The enemy's numbers are right-aligned using measureNumber.
	 */
	protected void drawHud(Graphics g) {
    int y;
    // Built lazily because it needs handTop, which the first paint sets.
    if (headerImage == null) {
      buildHeaderImage();
    }
    //Tower HUD
    g.drawImage(headerImage, (getWidth() - headerImage.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);
    g.drawImage(headLine, (getWidth() - headLine.getWidth()) / 2, handTop - headLine.getHeight(), Graphics.TOP | Graphics.LEFT);
    y = headerImage.getHeight() - numbers.getHeight() - 3;
    drawTowerBar(g, 1, 1, playerHand.strength);
    Card.numbers.drawNumber(g, 14 + 1, y - 1, playerHand.strength);
    numbers.drawNumber(g, 14, y, playerHand.strength);
    drawTowerBar(g, 34, 2, playerHand.agility);
    Card.numbers.drawNumber(g, 41 + 1, y - 1, playerHand.agility);
    numbers.drawNumber(g, 41, y, playerHand.agility);
    drawTowerBar(g, getWidth() - 14, 3, enemyHand.strength);
    Card.numbers.drawNumber(g, getWidth() - 14 - numbers.measureNumber(enemyHand.strength) + 1, y - 1, enemyHand.strength);
    numbers.drawNumber(g, getWidth() - 14 - numbers.measureNumber(enemyHand.strength), y, enemyHand.strength);
    drawTowerBar(g, getWidth() - 14 - 27, 4, enemyHand.agility);
    Card.numbers.drawNumber(g, getWidth() - 14 - 27 - numbers.measureNumber(enemyHand.agility) + 1, y - 1, enemyHand.agility);
    numbers.drawNumber(g, getWidth() - 14 - 27 - numbers.measureNumber(enemyHand.agility), y, enemyHand.agility);
  }

	/**
	 * Draws the board at the clip origin set by paint, then six rows 9 pixels apart, in the order
	 * growthA, valueA, growthB, valueB, growthC, valueC. The player's values are right-aligned 2
	 * pixels left of the 11-pixel centre divider; the enemy's are left-aligned just right of it.
	 */
	protected void drawScores(Graphics g) {
    int offsx = g.getClipX();
    int offsy = g.getClipY();
    g.drawImage(scoreBoard, offsx, offsy, Graphics.TOP | Graphics.LEFT);
    String temp;
    int rOffs = (scoreBoard.getWidth() - 11) / 2 + offsx - 2;
    temp = Integer.toString(playerHand.growthA);
    font.drawString(g, rOffs - font.stringWidth(temp), offsy + 4, temp);
    temp = Integer.toString(playerHand.valueA);
    font.drawString(g, rOffs - font.stringWidth(temp), offsy + 13, temp);
    temp = Integer.toString(playerHand.growthB);
    font.drawString(g, rOffs - font.stringWidth(temp), offsy + 22, temp);
    temp = Integer.toString(playerHand.valueB);
    font.drawString(g, rOffs - font.stringWidth(temp), offsy + 31, temp);
    temp = Integer.toString(playerHand.growthC);
    font.drawString(g, rOffs - font.stringWidth(temp), offsy + 40, temp);
    temp = Integer.toString(playerHand.valueC);
    font.drawString(g, rOffs - font.stringWidth(temp), offsy + 49, temp);
    rOffs = (scoreBoard.getWidth() + 11) / 2 + offsx + 1;
    font.drawString(g, rOffs, offsy + 4, Integer.toString(enemyHand.growthA));
    font.drawString(g, rOffs, offsy + 13, Integer.toString(enemyHand.valueA));
    font.drawString(g, rOffs, offsy + 22, Integer.toString(enemyHand.growthB));
    font.drawString(g, rOffs, offsy + 31, Integer.toString(enemyHand.valueB));
    font.drawString(g, rOffs, offsy + 40, Integer.toString(enemyHand.growthC));
    font.drawString(g, rOffs, offsy + 49, Integer.toString(enemyHand.valueC));
  }

	/**
	 * Creates the deck and loads the fonts and images, ignoring load failures. The score board is
	 * assembled getWidth()-75 wide from columns of resboard.png: 3-pixel end caps at 0 and 54,
	 * 20-pixel fill tiles at 3 (left half) and 34 (right half), and the 11-pixel divider at 23.
	 * The divider is drawn last so it sits over the tiles in the middle.
	 */
	protected void loadResources() {
	  deck = new Deck();

    try {
      font = new FontBin("Small.qf", 0, 0, 0xFFFFFF);
      smallFont = new FontBin("Small.qf", 1, 0, 0xFFFFFF);
    }
    catch (Exception e) {}

    Image rawResources = null;
    try {
      rawResources = Image.createImage("/img/resboard.png");
      scoreBoard = Image.createImage(getWidth() - 75, 3 * 20);
	  Graphics gS = scoreBoard.getGraphics();
	  gS.drawRegion(rawResources, 0, 0, 3, 60, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
	  for (int j = 3; j < scoreBoard.getWidth()/2; j += 20) {
		  gS.drawRegion(rawResources, 3, 0, 20, 60, 0, j, 0, Graphics.TOP | Graphics.LEFT);
	  }
	  for (int j = scoreBoard.getWidth()/2; j < scoreBoard.getWidth(); j += 20) {
		  gS.drawRegion(rawResources, 34, 0, 20, 60, 0, j, 0, Graphics.TOP | Graphics.LEFT);
	  }
	  gS.drawRegion(rawResources, 54, 0, 3, 60, 0, scoreBoard.getWidth() - 3, 0, Graphics.TOP | Graphics.LEFT);
	  gS.drawRegion(rawResources, 23, 0, 11, 60, 0, (scoreBoard.getWidth() - 11) / 2, 0, Graphics.TOP | Graphics.LEFT);
	  gS = null;
	  rawResources = null;
    }
    catch (IOException e) {}


    try {
      numbers = new DigitSprite("/img/numbs2.png");
      headerBg = Image.createImage("/img/headbg.png");
      headLine = Image.createImage("/img/headline.png");
      towerTop = Image.createImage("/img/towerh.png");
      towerBody = Image.createImage("/img/towerb.png");
      waitImage = Image.createImage("/img/wait.png");
    }
    catch (IOException e) {}

    // cardsImage is static and is loaded only once.
    if (cardsImage == null)
    {
      try {
        cardsImage = Image.createImage("/img/ucards.png");
      }
      catch (IOException e) {}
    }

    if (messageLog == null) {
      // The message log is static and built once; it is cleared on restart.
      messageLog = new MessageLog(getWidth() - Card.border.getWidth(), 40, font);
    }
	}

  public void onPause() {
    // Stops the music and a running animation, as playMusic and finishTurn do.
    try {
      musicPlayer.close();
    }
    catch (Exception e) {
    }
    musicPlayer = null;
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    if (moveTask != null) {
      moveTask.cancel();
      moveTask = null;
    }
  }

}
