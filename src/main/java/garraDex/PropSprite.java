package garraDex;

import app.common.AppUtil;
import app.common.GraphicsUtil;
import app.common.ListNode;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static map prop drawn only on the map named by its mapName. The layer, x, y, width and
 * height fields come from ListNode.
 */
public final class PropSprite extends ListNode {
    public static int poolSize;
    public static int activeCount;
    public GameScreen scene;
    private Image image;
    public BagItem bagItem;
    public String mapName;

    /**
     * Layer 60 loads prop1 with a random BagItem, and layer 61 loads prop2 with bagItem left
     * null. Any other layer loads no image and leaves width and height unchanged. Fields assigned
     * before a failure keep their new values, because the exception is only logged.
     */
    public final void init(GameScreen scene, 
            byte layer, int x, int y, String mapName) {
        try {
            this.scene = scene;
            this.layer = layer;
            this.x = x;
            this.y = y;
            this.mapName = mapName;
            
            switch (this.layer) {
                case 60: {
                    image = AppUtil.getImage("/game/prop1.bin");
                    width = image.getWidth();
                    height = image.getHeight();
                    bagItem = new BagItem(
                        (byte)AppUtil.randomInt(0, 9),
                        AppUtil.randomInt(1, 9));
                }
                break;
                case 61: {
                    image = AppUtil.getImage("/game/prop2.bin");
                    width = image.getWidth();
                    height = image.getHeight();
                }
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Centres the image on a 16-pixel cell at (x, y). For example, width 32, x 100 and cameraX 40
     * give 100 - 8 - 40 = 52.
     */
    public final int getScreenX() {
        return x-(width-16)/2-GameScreen.cameraX;
    }

    public final int getScreenY() {
        return y-(height-16)/2-GameScreen.cameraY;
    }

    public final void update() {}

    public final void paint(Graphics g) {
        switch (layer) {
            case 60:
            case 61: {
                // The mapName must be non-null here, and props whose mapName names another map are
                // skipped.
                if (mapName.equals(scene.mapName)) {
                    GraphicsUtil.drawRegion(g, image,
                        getScreenX(), getScreenY(), 
                        width, height, 0, 0);
                }
            }
            break;
        }
    }
}
