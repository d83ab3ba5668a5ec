package unnamed;

import base.MainMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The SMS payment screen Shop shows for a paid item (not the main game canvas). It asks for
 * confirmation, then gives the display back to the game, which shows the sending state (scene
 * 32), sends the charge SMS through SmsSender on its own thread, hands the outcome to
 * shop.onResult exactly once and gives the display back to the screen it came from.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static final int KEY_CONFIRM = -6;
    private static final int KEY_BACK = -7;

    // SaveStore keeps a charge's details while its stateCode is below this id: stateCode 0 is
    // a charge saved before sending, and this value marks it sent.
    private static final int STORE_ID = 1;

    private static final int ASKING = 0;
    private static final int SENDING = 1;
    private static final int REFUSED = 2;
    private static final int DONE = 3;

    public Shop shop;

    private MainMidlet midlet;
    private Displayable screen;
    private String appCode;
    private String channelCode;
    private String title;
    private String subtitle;
    private int price;
    private String extraInfo;
    private Image image;
    private int state = ASKING;
    private String message;
    private ChargeInfo charge;
    // The game's scene before the sending state (scene 32), restored with the result; -1 if none.
    private int sceneBefore = -1;

    public GameCanvas(MainMidlet midlet, Displayable screen, String appCode, String channelCode, String title,
            String subtitle, int price, String imagePath, String soundPath, String extraInfo) {
        this.midlet = midlet;
        this.screen = screen;
        this.appCode = appCode;
        this.channelCode = channelCode;
        this.title = title;
        this.subtitle = subtitle;
        this.price = price;
        this.extraInfo = extraInfo;
        // A missing image leaves null and the screen is drawn without it; soundPath is not played.
        if (imagePath != null) {
            this.image = GameUtils.loadImage(imagePath, false);
        }
        setFullScreenMode(true);
    }

    protected void keyPressed(int keyCode) {
        if (state == ASKING) {
            if (keyCode == KEY_CONFIRM) {
                confirm();
            } else if (keyCode == KEY_BACK) {
                finish(false);
            }
        } else if (state == REFUSED) {
            finish(false);
        }
    }

    private void confirm() {
        try {
            // A charge saved earlier and not yet sent at this price is sent again; otherwise a
            // new one is fetched.
            charge = SaveStore.load(appCode, channelCode, null, null, STORE_ID);
            if (charge == null || charge.stateCode >= STORE_ID || charge.unitPrice != price) {
                charge = SmsBilling.getChargeInfo(appCode, channelCode, null, null, price);
                charge.stateCode = 0;
                charge.timestamp = System.currentTimeMillis();
                SaveStore.save(charge, appCode, channelCode, null, null, STORE_ID);
            }
        } catch (IllegalArgumentException e) {
            message = e.getMessage();
            state = REFUSED;
            repaint();
            return;
        }
        state = SENDING;
        // While the SMS goes out, the game's own screen shows the sending state, scene 32.
        sceneBefore = GameRunner.sceneId;
        GameRunner.setScene(32);
        Display.getDisplay(midlet).setCurrent(screen);
        new Thread(this).start();
    }

    // Sends the charge off the event thread, since the real service may block.
    public void run() {
        boolean paid = charge.chargeCount > 0;
        try {
            for (int i = 0; paid && i < charge.chargeCount; i++) {
                paid = SmsSender.send(charge.chargeNumber, charge.chargeContent);
            }
            if (paid) {
                charge.stateCode = STORE_ID;
                SaveStore.save(charge, appCode, channelCode, null, null, STORE_ID);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            paid = false;
        }
        final boolean result = paid;
        // The result is handed over on the event thread, like the back key's.
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                finish(result);
            }
        });
    }

    private void finish(boolean paid) {
        synchronized (this) {
            if (state == DONE) {
                return;
            }
            state = DONE;
        }
        if (sceneBefore >= 0) {
            GameRunner.setScene(sceneBefore);
        }
        if (shop != null) {
            shop.onResult(paid);
        }
        // After a send the game's screen is already showing (scene 32).
        if (Display.getDisplay(midlet).getCurrent() != screen) {
            Display.getDisplay(midlet).setCurrent(screen);
        }
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        Font big = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFFFFFF);
        int y = 8;
        if (image != null) {
            g.drawImage(image, w / 2, y, Graphics.HCENTER | Graphics.TOP);
            y += image.getHeight() + 8;
        }
        y = drawLines(g, big, title, y, w);
        y = drawLines(g, font, subtitle, y + 4, w);
        y = drawLines(g, font, new StringBuffer("价格：").append(price).append("元").toString(), y + 4, w);
        y = drawLines(g, font, extraInfo, y + 4, w);
        y += 8;
        if (state == REFUSED) {
            drawLines(g, font, message, y, w);
        }
        g.setFont(font);
        int bottom = h - 2;
        if (state == ASKING) {
            g.drawString("确认", 4, bottom, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (state == ASKING || state == REFUSED) {
            g.drawString("返回", w - 4, bottom, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    // Draws text centred and wrapped to the screen width; returns the y below it.
    private int drawLines(Graphics g, Font font, String text, int y, int w) {
        if (text == null || text.length() == 0) {
            return y;
        }
        g.setFont(font);
        String[] lines = GameUtils.wrapText(font, text, w - 16);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], w / 2, y, Graphics.HCENTER | Graphics.TOP);
            y += font.getHeight();
        }
        return y;
    }
}
