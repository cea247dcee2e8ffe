package garraDex;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per test JVM inside MicroEmulator, headless, as the MIDlet is started by a
 * player, and drives it by key codes. The game's classes live in MicroEmulator's class loader, so
 * fields and methods are reached by reflection.
 */
public final class GameDriver {
    /**
     * Raw key codes, passed unchanged to the game's keyPressed and keyReleased. In the tests F1
     * opens the menu and F2 the SMS shop.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, ENTER = -5, F1 = -6, F2 = -7;

    /**
     * Both fields stay null until start() has run. Every helper that reads game needs start()
     * first.
     */
    public static MIDlet midlet;
    public static Object game;

    private GameDriver() {
    }

    /** Starts the MIDlet, passes the advert screen with a key and waits for the title (state 4). */
    public static synchronized Object start() throws Exception {
        // Later calls return the running game, so all tests in the JVM share one game. toTitle and
        // newGame bring it back to a known point.
        if (game != null) {
            return game;
        }
        // The game's classes come from the game.classes property, or target/classes when it is
        // unset. The MIDlet class is given by name, not by a class reference.
        Headless.main(new String[] {"--appclasspath", new File(System.getProperty("game.classes", "target/classes")).getAbsolutePath(), "unnamed.ExtendTorpedoMidlet"});
        // The MIDlet and its first screen appear only after startup, so they are polled here
        // rather than read at once.
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != null && current() != null, 10000);
        midlet = MIDletBridge.getCurrentMIDlet();
        Object advert = current();
        if (!advert.getClass().getName().equals("unnamed.AdvertTorpedoLi")) {
            throw new AssertionError("the game does not open on the advert screen: " + advert);
        }
        call(advert, "keyPressed", new Object[] {Integer.valueOf(ENTER)});
        // GameScreen becomes current only after the advert has handled the key.
        waitUntil(() -> current() != null && current().getClass().getName().equals("garraDex.GameScreen"), 10000);
        game = current();
        waitState(4, 20000);
        return game;
    }

    public static Object current() {
        // Returns null before the MIDlet exists, so waitUntil checks can call this during startup.
        return MIDletBridge.getCurrentMIDlet() == null ? null : Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Polls every 10 ms. An exception thrown by the check ends the wait at once and is not
     * retried. When time runs out an AssertionError is thrown.
     */
    public static void waitUntil(Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    public static void waitState(final int state, long millis) throws Exception {
        waitUntil(() -> state() == state, millis);
    }

    public static int state() throws Exception {
        return ((Number) get(game, "state")).intValue();
    }

    /** One press, seen by the next frame; waits a few frames before returning. */
    public static void press(int key) throws Exception {
        call(game, "keyPressed", new Object[] {Integer.valueOf(key)});
        Thread.sleep(60);
        call(game, "keyReleased", new Object[] {Integer.valueOf(key)});
        Thread.sleep(60);
    }

    public static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Holds a key, as walking needs. */
    public static void hold(int key, long millis) throws Exception {
        call(game, "keyPressed", new Object[] {Integer.valueOf(key)});
        Thread.sleep(millis);
        call(game, "keyReleased", new Object[] {Integer.valueOf(key)});
        Thread.sleep(60);
    }

    /**
     * getDeclaredField sees one class only, so each superclass is tried in turn. The first match
     * wins, which means a subclass field hides a superclass field of the same name.
     */
    public static Field field(Class c, String name) throws Exception {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * The path is dotted: "messageBox.visible" reads game.messageBox, then its visible field. When
     * a Class appears in the chain, its static field is read. A null link along the way throws
     * NullPointerException.
     */
    public static Object get(Object target, String path) throws Exception {
        Object o = target;
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length; i++) {
            o = o instanceof Class ? field((Class) o, names[i]).get(null) : field(o.getClass(), names[i]).get(o);
        }
        return o;
    }

    public static void set(Object target, String path, Object value) throws Exception {
        // "player.x" resolves the owner game.player, then sets its x. A path without a dot sets a
        // field on target itself. A Class owner gets its static field set.
        int dot = path.lastIndexOf('.');
        Object owner = dot < 0 ? target : get(target, path.substring(0, dot));
        String name = path.substring(dot + 1);
        if (owner instanceof Class) {
            field((Class) owner, name).set(null, value);
        } else {
            field(owner.getClass(), name).set(owner, value);
        }
    }

    public static int getInt(Object target, String path) throws Exception {
        return ((Number) get(target, path)).intValue();
    }

    /** A class of the game, as MicroEmulator loaded it. */
    public static Class gameClass(String name) throws Exception {
        // Uses the game's own loader. A same-named class from another loader would be a different
        // class with separate static fields.
        return Class.forName(name, true, game.getClass().getClassLoader());
    }

    public static Object call(Object target, String name, Object[] args) throws Exception {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                // Methods are matched by name and argument count only, subclass first. Overloads
                // with the same count are not told apart. Boxed arguments are unboxed by
                // invokeWithArguments.
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    methods[i].setAccessible(true);
                    // Through a method handle: after 15 calls Method.invoke generates an accessor
                    // class, which MicroEmulator's class loader cannot define (IllegalAccessError).
                    java.lang.invoke.MethodHandle h = java.lang.invoke.MethodHandles.lookup().unreflect(methods[i]);
                    // Static methods take no receiver, so target may be a Class here.
                    if (!java.lang.reflect.Modifier.isStatic(methods[i].getModifiers())) {
                        h = h.bindTo(target);
                    }
                    try {
                        return h.invokeWithArguments(args);
                    } catch (Exception | Error e) {
                        // Exceptions and Errors pass through unchanged. Any other Throwable is
                        // wrapped, because this method declares only Exception.
                        throw e;
                    } catch (Throwable t) {
                        throw new java.lang.reflect.UndeclaredThrowableException(t);
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Back to the title through state 5, as the system page's 返回主菜单 does. */
    public static void toTitle() throws Exception {
        start();
        if (state() != 4) {
            // setState takes a byte, so the argument is boxed as a Byte.
            call(game, "setState", new Object[] {Byte.valueOf((byte) 5)});
            waitState(4, 20000);
        }
    }

    /** 新游戏 from the title: the intro bars, then the mother's first dialog, read to its end. */
    public static void newGame() throws Exception {
        toTitle();
        while (getInt(game, "menuIndex") != 1) {
            press(LEFT);
        }
        press(ENTER);
        waitState(10, 20000);
        // Waits until the intro bars are done and the mother's dialog is open.
        waitUntil(() -> !((Boolean) get(game, "introActive")).booleanValue() && get(game, "popup") != null, 20000);
        readDialog();
    }

    /** Advances the open dialog with Enter until it closes. */
    public static void readDialog() throws Exception {
        // At most 100 presses, then the check below fails.
        for (int i = 0; i < 100 && get(game, "popup") != null; i++) {
            press(ENTER);
        }
        if (get(game, "popup") != null) {
            throw new AssertionError("the dialog does not end");
        }
    }

    public static int facing() throws Exception {
        // Below 4 the hero is mid-step; 4 or more means standing.
        return ((Number) call(get(game, "player"), "getState", new Object[0])).intValue();
    }

    /** One walking step (or one blocked try): the key is held until the step starts, then the hero stands on a map again. */
    public static void step(int key) throws Exception {
        call(game, "keyPressed", new Object[] {Integer.valueOf(key)});
        try {
            // A step that has not started within 300 ms counts as refused (wall or person). A
            // scene change or an opened dialog also ends the wait.
            waitUntil(() -> facing() < 4 || state() != 10 || get(game, "popup") != null, 300);
        } catch (AssertionError blocked) {
            // the step was refused
        }
        call(game, "keyReleased", new Object[] {Integer.valueOf(key)});
        // State 10 with a standing hero means the hero is back on a map.
        waitUntil(() -> state() == 10 && facing() >= 4, 10000);
        Thread.sleep(40);
    }

    public static void steps(int key, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            step(key);
        }
    }

    /** Waits for the alert box and returns its text once it has closed. */
    public static String message() throws Exception {
        waitUntil(() -> ((Boolean) get(game, "messageBox.visible")).booleanValue(), 3000);
        String text = (String) get(game, "messageBox.message");
        waitUntil(() -> !((Boolean) get(game, "messageBox.visible")).booleanValue(), 3000);
        return text;
    }

    /** Places the standing hero on a tile, to shorten a walk. */
    public static void placeHero(int col, int row) throws Exception {
        set(game, "player.x", Integer.valueOf(col * 16));
        set(game, "player.y", Integer.valueOf(row * 16));
        // Leaves a frame to pick up the new position.
        Thread.sleep(60);
    }

    public static boolean flag(Object target, String path) throws Exception {
        return ((Boolean) get(target, path)).booleanValue();
    }

    public static void waitAlertGone() throws Exception {
        waitUntil(() -> !flag(game, "messageBox.visible"), 3000);
    }
}
