/*
 * Front-end screens before gameplay, chosen by GameRunner.sceneId: 0 logo and loading, 1 sound
 * prompt, 2 intro animation, 3 main menu. update and paint dispatch on the same id each frame.
 * Each screen's update calls GameRunner.setScene to move on. The menu keeps its images and looping
 * background effect between onShow and onHide. Its keys go to whichever GameRunner dialog is open
 * before they move the selection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class Scene
{
  private int blinkCounter;
  private Image[] logos;
  private Image[] menuImages;
  private int logoIndex;

  public final void releaseImages()
  {
    this.logos = null;
    this.menuImages = null;
    System.gc();
  }

  public final void loadImages()
  {
    this.logos = new Image[2];
    this.logos[1] = GameUtils.loadImage("/other/logo");
    this.logos[0] = GameUtils.loadImage("/other/logo_mobile");
    this.logoIndex = 0;
  }
  /**
   * Loading spans two updates: stage 0 first, then stage 1. After that the logos are dropped and
   * the sound prompt starts.
   */
  private void updateLogo() {
    switch (this.logoIndex)
    {
    case 0:
      GameResources.loadStage(0);
      this.logoIndex += 1;
      break;
    case 1:
      GameResources.loadStage(1);

      clearLogos();
      GameRunner.setScene(1);
    }
  }

  private void paintLogo(Graphics g) {
    g.setColor(16777215);
    g.fillRect(0, 0, 240, 320);
    // Centers the current image. Example: a 200x100 image is drawn at (20,110).
    if ((this.logos != null) && (this.logos[this.logoIndex] != null))
      g.drawImage(this.logos[this.logoIndex], (240 - this.logos[this.logoIndex].getWidth()) >> 1, (320 - this.logos[this.logoIndex].getHeight()) >> 1, 0);
  }

  private void clearLogos()
  {
    this.logos = null;
  }

  /**
   * The first key mask turns sound off. The second sets level 1 and starts the first music track.
   * Both load stage 2 and go to the intro.
   */
  private static void updateSoundPrompt() {
    if (Settings.isKeyPressed(524288))
    {
      GameResources.loadStage(2);
      Settings.soundLevel = 0;
      GameRunner.setScene(2);
      Settings.clearKeys();
    } else if (Settings.isKeyPressed(262144))
    {
      GameResources.loadStage(2);
      Settings.soundLevel = 1;
      Settings.loadMusic("bgm1.mid");
      Settings.music.play();
      GameRunner.setScene(2);
      Settings.clearKeys();
    }
  }

  private static void paintSoundPrompt(Graphics g) {
    GameUtils.drawFramedPanel(g, 0, 0, 240, 320);
    GameUtils.drawSoftKeys(g, "开启游戏声音？", "是", "否", true, 10, 5, 240, 320, AnimTable.font, 0, 0, 16777215);
  }

  /**
   * Must run before scene 2 updates, because updateIntro calls restart on introEffect without a
   * null check while it is still playing.
   */
  public static void startIntro()
  {
    GameResources.introEffect = GameResources.getEffect((short) 157, 1);
    GameResources.introEffect.start(1);
  }

  private static void stopIntro() {
    GameResources.introEffect.release();
    GameResources.introEffect = null;
  }

  private void updateIntro()
  {
    // After the single-play intro ends, any key opens the menu. Until then each update keeps it
    // advancing.
    if ((GameResources.introEffect != null) && (GameResources.introEffect.isFinished()))
    {
      if (Settings.anyKeyPressed())
      {
        // The scene switches before stopIntro nulls introEffect; paintIntro checks for null.
        GameRunner.setScene(3);
        stopIntro();
        Settings.clearKeys();
      }
    }
    else
      GameResources.introEffect.restart();
  }

  private void paintIntro(Graphics g)
  {
    if (GameResources.introEffect != null)
    {
      GameResources.introEffect.paint(g, 120, 160);

      if (GameResources.introEffect.isFinished())
      {
        // Centers six characters. Example: charWidth 12 gives x = (240-72)/2 = 84.
        int tx = (240 - 6 * AnimTable.charWidth) >> 1;
        int ty = 320 - AnimTable.lineHeight;

        // blink the hint: hidden for 10 frames, shown for 10 frames
        if (this.blinkCounter < 10) { this.blinkCounter += 1; return; }
        if (this.blinkCounter < 20)
        {
          this.blinkCounter += 1;
          GameUtils.drawText(g, "按任意键继续", tx, ty, 1 | 0x40);
        }
        else {
          // The counter resets at 20, so a cycle is 21 frames: 10 hidden, 10 shown and one hidden
          // reset frame.
          this.blinkCounter = 0;
        }
      }
    }
  }
  /**
   * Creates only what is missing, so calling it on every show neither reloads images nor restarts
   * the background effect.
   */
  private void loadMenu() {
    if (GameResources.idleEffect == null)
    {
      GameResources.idleEffect = GameResources.getEffect((short) 184, 1);
      GameResources.idleEffect.start(-1);
    }

    if (this.menuImages == null)
    {
      this.menuImages = new Image[3];
      this.menuImages[0] = GameUtils.loadImage("/dia/r0");
      this.menuImages[1] = GameUtils.loadImage("/dia/r2");
      this.menuImages[2] = GameUtils.loadImage("/other/fmenu");
    }
  }

  public final void onShow() {
    if ((Settings.soundLevel > 0) && (Settings.music != null)) {
      if (Settings.music.player.getState() != Player.STARTED) {
        Settings.loadMusic("bgm1.mid");
        Settings.music.play();
      }
    }

    loadMenu();
    this.blinkCounter = 0;
  }

  /**
   * Expects idleEffect to be set, as it is after onShow. It frees the menu images and the
   * background effect, and stops music when sound is on.
   */
  public final void onHide() {
    this.menuImages = null;
    GameResources.idleEffect.release();
    GameResources.idleEffect = null;
    this.blinkCounter = 0;
    if ((Settings.soundLevel > 0) && (Settings.music != null))
      Settings.music.stop();
    System.gc();
  }

  private void paintMenu(Graphics g)
  {
    GameUtils.drawFramedPanel(g, 0, 0, 240, 320);
    if (GameResources.idleEffect != null)
    {
      GameResources.idleEffect.paint(g, 120, 160);
    }

    int col = 0;
    int row = 0;
    int i = 0;
    if (this.menuImages != null)
    {
      col = (240 - this.menuImages[2].getWidth()) >> 1;
      // The strip image holds six equal-height entries. row sits one entry height plus a 22-pixel
      // gap above the bottom. Example: a 180-pixel strip gives row = 320 - 30 - 22 = 268.
      row = 320 - this.menuImages[2].getHeight() / 6 - 22;

      // Tiles the bar image across the 240-pixel width, with one extra tile covering any
      // remainder.
      int n = 240 / this.menuImages[0].getWidth() + 1;
      for (int column = 0; column < n; column++) {
        g.drawImage(this.menuImages[0], column * this.menuImages[0].getWidth(), row - 2, 0);
      }
      // The side ornament is drawn left of the menu, then again on the right with transform 2.
      GameUtils.drawImageRegion(g, this.menuImages[1], col - 14 - this.menuImages[1].getWidth(), row + 6, 0, 0, this.menuImages[1].getWidth(), this.menuImages[1].getHeight(), 0);
      GameUtils.drawImageRegion(g, this.menuImages[1], col - 19 + 148 + 5, row + 6, 0, 0, this.menuImages[1].getWidth(), this.menuImages[1].getHeight(), 2);
      // the menu strip holds six entries stacked vertically
      for (i = 0; i < 6; i++)
        if (i == GameRunner.menuIndex)
        {
          // Example: a 180-pixel strip and menuIndex 2 crop from y 60.
          int frameY = this.menuImages[2].getHeight() / 6 * i;
          GameUtils.drawImageRegion(g, this.menuImages[2], col, row, 0, frameY, this.menuImages[2].getWidth(), this.menuImages[2].getHeight() / 6, 0);
          break;
        }
    }

    // Open dialogs are painted over the menu.
    if (GameRunner.saveDialog != null) {
      GameRunner.saveDialog.paint(g);
    }
    if (GameRunner.helpDialog != null) {
      GameRunner.helpDialog.paint(g);
    }
    if (GameRunner.soundDialog != null) {
      GameRunner.soundDialog.paint(g);
    }
  }

  private void updateMenu() {
    int vk = Settings.getKey();

    if (GameResources.idleEffect != null) {
      GameResources.idleEffect.restart();
    }

    // An open dialog takes all key input. Only one dialog handles a key per update, checked in
    // this order.
    if (GameRunner.saveDialog != null) {
      GameRunner.handleSaveDialogKey(vk);
      return;
    }
    if (GameRunner.helpDialog != null) {
      GameRunner.handleHelpDialogKey(vk);
      return;
    }
    if (GameRunner.soundDialog != null) {
      GameRunner.handleSoundDialogKey(vk);
      return;
    }
    // Codes 0 and 2 move up and codes 1 and 3 move down, wrapping over six entries: up from 0
    // gives 5. Codes 4 and 30 select.
    switch (vk)
    {
    case 2:
    case 0:
      GameRunner.menuIndex -= 1;
      if (GameRunner.menuIndex >= 0) break;
      GameRunner.menuIndex = 5;

      break;
    case 1:
    case 3:
      GameRunner.menuIndex += 1;
      if (GameRunner.menuIndex != 6) break;
      GameRunner.menuIndex = 0;

      break;
    case 30:
    case 4:
      // Entry 0 tears down the menu before switching to scene 15. Entries 1 to 4 open dialogs on
      // this scene. Entry 5 only raises the exit flag.
      switch (GameRunner.menuIndex)
      {
      case 0:
        onHide();
        GameRunner.setScene(15);

        break;
      case 1:
        GameRunner.savingMode = false;
        GameRunner.saveSlot = 1;
        GameResources.loadIndex();
        GameRunner.saveDialog = GameResources.getStatusEffect(21);

        break;
      case 2:
        GameRunner.soundOn = Settings.soundLevel;
        GameRunner.soundDialog = GameResources.getStatusEffect(22);

        break;
      case 3:
        GameRunner.helpDialog = GameResources.getStatusEffect(23);
        GameResources.loadHelp();

        break;
      case 4:
        GameRunner.helpDialog = GameResources.getStatusEffect(28);
        GameResources.loadAbout();

        break;
      case 5:
        GameRunner.exitRequested = true;
      }
      break;
    }
  }

  public final void update()
  {
    // A sceneId outside 0 to 3 does nothing here or in paint.
    switch (GameRunner.sceneId)
    {
    case 0:
      updateLogo();
      break;
    case 1:
      updateSoundPrompt();
      break;
    case 2:
      updateIntro();
      break;
    case 3:
      updateMenu();
    }
  }

  public final void paint(Graphics g)
  {
    switch (GameRunner.sceneId)
    {
    case 0:
      paintLogo(g);
      break;
    case 1:
      paintSoundPrompt(g);
      break;
    case 2:
      paintIntro(g);
      break;
    case 3:
      paintMenu(g);
    }
  }
}
