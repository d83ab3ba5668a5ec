/*
 * Runs the game's paid-item flow: startItem picks an item, loads its six settings from a resource
 * and shows a GameCanvas built from them, and onResult later applies the reward or the cancel path
 * for that same item. The static selectedItem carries the choice from startItem to onResult. The
 * two-byte cheatData array, kept in the "cheat" record store, must be loaded with loadCheatData
 * before item 0 is started or any result arrives, and it is saved again after every result.
 * GameRunner.exitRequested and GameRunner.loading are raised when the canvas opens and cleared
 * once a result is handled.
 */
package unnamed;

import base.MainMidlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class Shop {
  public GameCanvas gameScreen;
  public MainMidlet midlet;
  public Displayable screen;
  /**
   * Passed unchanged to every GameCanvas this class creates.
   */
  private static String appCode = "571";
  private static String channelCode = "009";
  /**
   * This field and the five after it are filled by loadConfig and keep their last values if a load
   * fails.
   */
  private String title;
  private String subtitle;
  private int price;
  private String imagePath;
  private String soundPath;
  private String extraInfo;
  /**
   * Static, so the item chosen by startItem is still known when onResult is called on this
   * instance.
   */
  public static int selectedItem;
  public static String[] itemNames = new String[] {
    "\u8d2d\u4e70\u91d1\u94b1", "\u8fde\u5347\u4e94\u7ea7", "\u4fee\u590d\u98de\u884c\u5668", "\u968f\u8eab\u5546\u57ce", "\u8d2d\u4e70\u8840\u6012\u77f3"
  };
  public static boolean[] purchased = new boolean[5];
  public static int purchaseCount;
  /**
   * Index 0 is set by item 0 and index 1 by item 3. It stays null until loadCheatData runs.
   */
  public byte[] cheatData;

  public Shop(MainMidlet midlet, Displayable screen) {
    this.midlet = midlet;
    this.screen = screen;
  }

  // Reads six "|"-separated fields from a resource under /bin/.
  private void loadConfig(String file) {
    // For example, "0.bin" becomes the resource path "/bin/0.bin".
    file = new StringBuffer().append("/bin/").append(file).toString();
    DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(file));

    try {
      String[] fields;
      // readUTF reads one length-prefixed string. Any count other than six fields throws into the
      // catch, so the earlier values stay in place.
      if ((fields = GameUtils.splitByDelimiter(stream.readUTF(), "|")) != null && fields.length == 6) {
        this.title = fields[0];
        this.subtitle = fields[1];
        // If this parse fails, title and subtitle have already been overwritten while the later
        // fields keep their old values.
        this.price = Integer.parseInt(fields[2]);
        this.imagePath = fields[3];
        this.soundPath = fields[4];
        this.extraInfo = fields[5];
        stream.close();
        return;
      }

      throw new Exception();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Items 1 and 5 share "1.bin", item 3 reads "4.bin" and item 4 reads "3.bin". Item 0 stops with
   * a dialog once cheatData[0] is 1, and item 2 stops when the level equals maxLevel; in both
   * cases no canvas opens. Numbers outside 0 to 6 load nothing and reuse the previous settings.
   */
  public final void startItem(int item) {
    selectedItem = item;
    switch (selectedItem) {
      case 0:
        if (this.cheatData[0] == 1) {
          GameRunner.world.showDialog("\u529f\u80fd\u5df2\u5f00\u542f", 2, 2, null);
          return;
        }

        this.loadConfig("0.bin");
        break;
      case 1:
      case 5:
        this.loadConfig("1.bin");
        break;
      case 2:
        if (GameScreen.playerState.stats.level == GameScreen.playerState.stats.maxLevel) {
          GameRunner.world.showDialog("\u7b49\u7ea7\u5df2\u8fbe\u4e0a\u9650", 2, 2, null);
          return;
        }

        this.loadConfig("2.bin");
        break;
      case 3:
        this.loadConfig("4.bin");
        break;
      case 4:
        this.loadConfig("3.bin");
        break;
      case 6:
        this.loadConfig("5.bin");
    }

    // Both flags stay set until applyPurchase or applyFailure clears them.
    GameRunner.exitRequested = true;
    GameRunner.loading = true;
    this.gameScreen =
        new GameCanvas(
            this.midlet,
            this.screen,
            appCode,
            channelCode,
            this.title,
            this.subtitle,
            this.price,
            this.imagePath,
            this.soundPath,
            this.extraInfo);
    // This back-reference is how the canvas can reach onResult.
    this.gameScreen.shop = this;
    Display.getDisplay(this.midlet).setCurrent(this.gameScreen);
  }

  /**
   * If the record is missing or not exactly two bytes long, a zeroed two-byte array is used, so
   * both flags start unset.
   */
  public final synchronized void loadCheatData() {
    if (GameUtils.recordStoreExists("cheat")) {
      this.cheatData = GameUtils.loadRecord("cheat", 1);
    }

    if (this.cheatData == null || this.cheatData.length != 2) {
      this.cheatData = new byte[2];
    }
  }

  private synchronized void saveCheatData() {
    GameUtils.saveRecord(this.cheatData, "cheat", 1);
  }

  /**
   * The callback is only replaced when one is given, so a null argument keeps the earlier one.
   * Action 1 pays for the pending item from money. For example, money 500 and price 800 sets
   * subState 10 and shows a type-4 dialog instead. Actions 7 and 8 start items 3 and 0.
   */
  public final void handleAction(int action, ScriptRunner callback) {
    if (callback != null) {
      GameRunner.world.callback = callback;
    }

    switch (action) {
      case 1:
        if (GameRunner.world.pendingItem != null) {
          if (GameScreen.playerState.money >= GameRunner.world.pendingItem.price) {
            GameScreen.playerState.money -= GameRunner.world.pendingItem.price;
            GameRunner.world.finishPurchase(true);
            return;
          }

          GameRunner.world.subState = 10;
          GameRunner.world.showDialog("\u91d1\u94b1\u4e0d\u8db3\uff0c\u662f\u5426\u8d2d\u4e70\u91d1\u94b1", 4, 2, null);
          return;
        }
        break;
      case 7:
        this.startItem(3);
        break;
      case 8:
        this.startItem(0);
    }
  }

  /**
   * The first switch grants the reward and the second picks the follow-up message.
   */
  private void applyPurchase() {
    switch (selectedItem) {
      case 0:
        this.cheatData[0] = 1;
        GameScreen.flags[8] = 1;
        this.updateBuyable();
        if (GameRunner.world.callback != null) {
          GameRunner.world.callback.waiting = false;
        }
        break;
      case 1:
        GameScreen.playerState.money += 20000;
        break;
      case 2:
        GameScreen.playerState.stats.addLevels((byte) 5);
        GameScreen.playerState.money += 5000;
        break;
      case 3:
        GameScreen.playerState.money += 10000;
        GameScreen.flags[7] = 1;
        this.cheatData[1] = 1;
        if (GameRunner.world.callback != null) {
          GameRunner.world.callback.waiting = false;
        }
        break;
      case 4:
        GameScreen.playerState.stats.addLevels((byte) 2);
        GameScreen.playerState.money += 10000;
        GameScreen.playerState.addItem(2, 14, 2);
        // Looks up the positions of slot ids 4 and 6 in primarySlots and copies the total value
        // into the last value for each of them.
        int slotIndex = GameResources.indexOfByte(GameResources.primarySlots, (byte) 4);
        GameScreen.playerState.stats.lastValues[slotIndex] = GameScreen.playerState.stats.totalValues[slotIndex];
        slotIndex = GameResources.indexOfByte(GameResources.primarySlots, (byte) 6);
        GameScreen.playerState.stats.lastValues[slotIndex] = GameScreen.playerState.stats.totalValues[slotIndex];
        GameScreen.playerState.mode = 0;
        PlayerController.buffActive = true;
        break;
      case 5:
        GameScreen.playerState.money += 20000;
        // Money goes up by 20000 and then the pending price is taken off. For example, 3000 with a
        // price of 18000 ends at 5000.
        GameScreen.playerState.money -= GameRunner.world.pendingItem.price;
        GameRunner.world.dialogSprite = null;
        GameRunner.world.finishPurchase(true);
        break;
      case 6:
        GameScreen.playerState.addItem(2, 5, 1);
    }

    switch (selectedItem) {
      case 0:
        GameRunner.world.showDialog("\u8d2d\u4e70\u6210\u529f\uff0c\u8bf7\u53ca\u65f6\u4fdd\u5b58", 2, 2, null);
        break;
      case 1:
        // A purchase made while subState is 11 moves to 12 and offers a second type-4 dialog
        // instead of the usual one.
        if (GameRunner.world.subState == 11) {
          GameRunner.world.subState = 12;
          GameRunner.world.showDialog(
              "\u8d2d\u4e70\u91d1\u94b1\u6210\u529f\uff0c\u8840\u6012\u77f3\u5355\u4ef718000\u91d1\u94b1\uff0c\u662f\u5426\u7acb\u523b\u8d2d\u4e70\u5e76\u4f7f\u7528\uff1f",
              4,
              2,
              null);
          break;
        }

        GameRunner.world.showDialog("\u8d2d\u4e70\u6210\u529f\uff0c\u8bf7\u53ca\u65f6\u4fdd\u5b58", 2, 2, null);
        break;
      case 4:
        GameScreen.playerState.setAction(0);
        GameScreen.playerState.buffStartTime = System.currentTimeMillis();
        GameScreen.pendingQueue.addElement("\u590d\u6d3b\u6210\u529f");
        break;
      case 5:
        break;
      case 6:
        if (GameRunner.world.subState == 6) {
          GameRunner.world.showDialog("\u8d2d\u4e70\u8840\u6012\u77f3\u6210\u529f\uff0c\u662f\u5426\u4f7f\u7528\u79d2\u6740\u4e00\u5207\uff1f", 4, 2, null);
          break;
        }

        GameRunner.world.showDialog("\u8d2d\u4e70\u6210\u529f\uff0c\u8bf7\u53ca\u65f6\u4fdd\u5b58", 2, 2, null);
        break;
      default:
        GameRunner.world.showDialog("\u8d2d\u4e70\u6210\u529f\uff0c\u8bf7\u53ca\u65f6\u4fdd\u5b58", 2, 2, null);
    }

    // Saving here stores cheatData after every purchase, including items that do not change it.
    this.resetState();
    GameRunner.exitRequested = false;
  }

  /**
   * For items 0 and 3, clearing waiting releases a script callback that was blocked on the
   * purchase.
   */
  private void applyFailure() {
    switch (selectedItem) {
      case 0:
        if (GameRunner.world.callback != null) {
          GameRunner.world.callback.waiting = false;
        }
        break;
      case 1:
        GameRunner.world.dialogLines = null;
        GameRunner.world.subState = 0;
        break;
      case 3:
        if (GameRunner.world.callback != null) {
          GameRunner.world.callback.waiting = false;
        }
        break;
      case 4:
        GameRunner.world.showDialog("\u6e38\u620f\u7ed3\u675f", 2, 2, null);
        GameRunner.world.dialogResult = 1;
        break;
      case 5:
        GameRunner.world.finishPurchase(false);
        break;
      case 6:
        GameRunner.world.subState = 0;
    }

    this.resetState();
    GameRunner.exitRequested = false;
  }

  public final void updateBuyable() {
    // For example, flags[4] of 200 with cheatData[0] of 0 makes purchased[2] false, while flags[4]
    // of 180 makes it true.
    if (this.cheatData[0] == 1 || GameScreen.flags[4] <= 180) {
      purchased[2] = true;
    } else {
      purchased[2] = false;
    }
  }

  private void resetState() {
    GameRunner.loading = false;
    this.saveCheatData();
  }

  /**
   * Chooses the reward path or the cancel path for the static selectedItem.
   */
  public final void onResult(boolean success) {
    if (success) {
      this.applyPurchase();
    } else {
      this.applyFailure();
    }
  }
}
