/*
 * Resolves an animation descriptor path and a part index to an image resource, loads it, and
 * builds mirrored or flipped copies on request. A single shared instance is created lazily by
 * getInstance, and loadImages does all the work in one pass. A chain of exact string matches picks
 * the resource path, AppUtil.loadImage reads it into slot 0, and the size code plus a
 * per-descriptor mirror flag decide which of slots 1 and 2 are filled. Many monster descriptors
 * share the same sheet and effect files, but not always in the same index order.
 */
package garraDex;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import app.common.AppUtil;

/**
 * The constructor is private and getInstance is the only shown code that creates an instance, so
 * one object serves every caller.
 */
public final class ImageLoader implements com.studio.motionwelder.e {
    /**
     * Set on the first getInstance call and reused afterwards.
     */
    private static ImageLoader instance;

    private ImageLoader() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static final ImageLoader getInstance() {
        if (instance == null)
            instance = new ImageLoader();
        return instance;
    }

    /**
     * file_path is matched with String.equals, so it must be non-null and spelled exactly, case
     * included, as one of the branches below. index picks one part of that descriptor, and size
     * selects extra copies: 1 adds the mirror in slot 1, 2 adds the flip in slot 2, and 3 adds
     * both. Any other size adds neither unless the descriptor sets alwaysMirror. For example, Wolf
     * with index 0 and size 0 loads wolf.bin into slot 0, fills slot 1 because Wolf sets
     * alwaysMirror, and leaves slot 2 null.
     */
    public final Image[] loadImages(String file_path, int index, int size) {
        // The result always has three slots, whatever size is passed, and slots not filled below
        // stay null.
        Image[] images = new Image[3];
        // A descriptor or index with no matching branch leaves this unchanged, and that value goes
        // to AppUtil.loadImage as it is.
        String _path = "";
        // Set only by descriptors that need a mirrored copy regardless of size.
        boolean alwaysMirror = false;
        // The descriptors are tested in order and the first equal one wins, so only one branch
        // runs and only that branch can set alwaysMirror.
        if (file_path.equals("/anu/hero/Common_Hero.anu")) {
            if (index == 0) {
                _path = "/game/renwu.bin";
            }
        }else if (file_path.equals("/anu/Shop.anu")) {
            if (index == 0) {
                _path = "/game/shop.bin";
            }
        }else if (file_path.equals("/anu/startup/pupastartup.anu")) {
            if (index == 0) {
                _path = "/startup/a.bin";
            } else if (index == 1) {
                _path = "/startup/b.bin";
            } else if (index == 2) {
                _path = "/startup/c.bin";
            } else if (index == 3) {
                _path = "/startup/d.bin";
            } else if (index == 4) {
                _path = "/startup/e.bin";
            } else if (index == 5) {
                _path = "/startup/f.bin";
            } else if (index == 6) {
                _path = "/startup/g.bin";
            } else if (index == 7) {
                _path = "/startup/h.bin";
            } else if (index == 8) {
                _path = "/startup/i.bin";
            } else if (index == 9) {
                _path = "/startup/j.bin";
            } else if (index == 10) {
                _path = "/startup/k.bin";
            } else if (index == 11) {
                _path = "/startup/l.bin";
            } else if (index == 12) {
                _path = "/startup/m.bin";
            } else if (index == 13) {
                _path = "/startup/n.bin";
            } else if (index == 14) {
                _path = "/startup/o.bin";
            }
        } else if (file_path.equals("/anu/hero/PuPa.anu")) {
            // The hero descriptor has four parts, 0 to 3, and any higher index matches nothing.
            if (index == 0) {
                _path = "/battle/hero.bin";
            } else if (index == 1) {
                _path = "/battle/hero-effect.bin";
            } else if (index == 2) {
                _path = "/battle/divinity.bin";
            } else if (index == 3) {
                _path = "/battle/other.bin";
            }
        } else if (file_path.equals("/anu/monster/Bee.anu")) {
            // Monster sheets set alwaysMirror so the mirrored copy is always built whatever size
            // is passed, which lets these sprites face either way in battle.
            alwaysMirror = true;
            // Bee and king-Bee put monster-effect1 at index 1 and monster-effect2 at index 2. Most
            // other monsters use the reverse order, so callers must follow the index order of the
            // specific descriptor.
            if (index == 0) {
                _path = "/battle/bee.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect1.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect2.bin";
            }
        } else if (file_path.equals("/anu/monster/king-Bee.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/king-bee.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect1.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect2.bin";
            }

        } else if (file_path.equals("/anu/monster/Spider.anu")) {
            alwaysMirror = true;
            // Spider and ToxinSpider load the same spider sheet in the same index order, so they
            // differ only in their descriptor path.
            if (index == 0) {
                _path = "/battle/spider.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/Coney.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/coney.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/hui-Coney.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/hui-coney.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/Deer.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/deer.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/ToxinSpider.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/spider.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/BlackDeer.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                // BlackDeer, HaDeer and BloodWolf put the two effect files at indices 0 and 1 and
                // their own sheet at index 2.
                _path = "/battle/monster-effect2.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect1.bin";
            } else if (index == 2) {
                _path = "/battle/black-deer.bin";
            }
        } else if (file_path.equals("/anu/monster/HaDeer.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect1.bin";
            } else if (index == 2) {
                _path = "/battle/ha-deer.bin";
            }
        } else if (file_path.equals("/anu/monster/Snake.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/snake.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }

        } else if (file_path.equals("/anu/monster/Wolf.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/wolf.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/Wolf1.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/wolf1.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/Eagle.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/eagle.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/Flower.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/flower.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/Pangolin.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/pangolin.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/Pangolin1.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/pangolin1.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/TreeMonster.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/treemonster.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/Vulture.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                // Vulture reuses the eagle sheet, and OverloadFlower, Cobra and KiloTreeMonster
                // likewise reuse the flower, snake and tree monster sheets.
                _path = "/battle/eagle.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/Bear.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/Bear.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/Bear-Come.anu")) {
            // Bear-Come and Tiger-Come do not set alwaysMirror, so they get a mirrored copy only
            // when size asks for it.
            if (index == 0) {
                // Only index 0 is defined here, and alwaysMirror stays false. For example,
                // Bear-Come with size 2 gets slots 0 and 2 and a null slot 1.
                _path = "/battle/Bear-Come.bin";
            }
        } else if (file_path.equals("/anu/monster/BigWolf.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/BigWolf.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/Tiger.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/Tiger.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/Tiger-Come.anu")) {
            if (index == 0) {
                _path = "/battle/Tiger-Come.bin";
            }
        } else if (file_path.equals("/anu/monster/OverloadFlower.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/flower.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/Cobra.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/snake.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/KiloTreeMonster.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/treemonster.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 2) {
                _path = "/battle/monster-effect1.bin";
            }
        } else if (file_path.equals("/anu/monster/BloodWolf.anu")) {
            alwaysMirror = true;
            if (index == 0) {
                _path = "/battle/monster-effect2.bin";
            } else if (index == 1) {
                _path = "/battle/monster-effect1.bin";
            } else if (index == 2) {
                _path = "/battle/bloodwolf.bin";
            }

        } else if (file_path.equals("/anu/npc/npc1.anu")) {
            // Each NPC descriptor has a single part at index 0, and any other index matches
            // nothing.
            if (index == 0) {
                _path = "/npc/NPC1.bin";
            }

        } else if (file_path.equals("/anu/npc/npc2.anu")) {
            if (index == 0) {
                _path = "/npc/NPC2.bin";
            }

        } else if (file_path.equals("/anu/npc/npc3.anu")) {
            if (index == 0) {
                _path = "/npc/NPC3.bin";
            }

        } else if (file_path.equals("/anu/npc/npc4.anu")) {
            if (index == 0) {
                _path = "/npc/NPC4.bin";
            }

        } else if (file_path.equals("/anu/npc/npc7.anu")) {
            if (index == 0) {
                _path = "/npc/NPC7.bin";
            }

        } else if (file_path.equals("/anu/npc/npc8.anu")) {
            if (index == 0) {
                _path = "/npc/NPC8.bin";
            }

        } else if (file_path.equals("/anu/npc/npc9.anu")) {
            if (index == 0) {
                _path = "/npc/NPC9.bin";
            }

        } else if (file_path.equals("/anu/npc/npc10.anu")) {
            if (index == 0) {
                _path = "/npc/NPC10.bin";
            }

        } else if (file_path.equals("/anu/npc/npc11.anu")) {
            if (index == 0) {
                _path = "/npc/NPC11.bin";
            }

        } else if (file_path.equals("/anu/npc/npc12.anu")) {
            if (index == 0) {
                _path = "/npc/NPC12.bin";
            }

        } else if (file_path.equals("/anu/npc/npc13.anu")) {
            if (index == 0) {
                _path = "/npc/NPC13.bin";
            }

        } else if (file_path.equals("/anu/npc/npc14.anu")) {
            if (index == 0) {
                _path = "/npc/NPC14.bin";
            }
        }

        // A load failure is printed and swallowed rather than thrown, which leaves images[0] null.
        try {
            images[0] = AppUtil.loadImage(_path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // images[1]: horizontally mirrored copy, images[2]: vertically flipped copy
        if (size == 1 || size == 3 || alwaysMirror) {
            // Both copies are cut from the full area of images[0]. Whenever a copy is requested,
            // the load above must have produced an image, because getWidth on a null images[0]
            // throws here.
            images[1] = Image.createImage(images[0],
                    0, 0, images[0].getWidth(), images[0].getHeight(),Sprite.TRANS_MIRROR);
        }
        // Size 3 passes both tests and fills slots 1 and 2. Size 2 fills slot 2, and for an
        // alwaysMirror descriptor it fills slot 1 as well.
        if (size == 2 || size == 3) {
            images[2] = Image.createImage(images[0],
                    0, 0, images[0].getWidth(), images[0].getHeight(),Sprite.TRANS_MIRROR_ROT180);
        }
        // The array is returned even when loading failed, so a null images[0] is the caller's only
        // sign of that failure.
        return images;
    }
    
    /**
     * Ignores every argument and returns null, so a caller gets no image array from this method.
     */
    public final Image[] loadImagesExtended(String file_path, int index, int size, int startX, int startY, int endX, int endY) {
        return null;
    }
}
