/*
 * Starts the game once per JVM and offers the helpers every UI test uses. They are key presses on
 * the shared Game controller, polling waits and tick counts, and reflective access to private
 * fields and methods. All tests share the one running game, so each one leaves it on whatever
 * screen it ended on. That is why tests navigate from the menu with toMenu() or chooseMenuItem().
 */
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/** Starts TN in MicroEmulator without a window, once per JVM, and drives it as a player would. */
public abstract class GameHarness {
    /**
     * Negative key codes for the arrows, select and soft key. Digit keys, '#' and '*' are passed
     * as their char codes.
     */
    static final int UP = -1, DOWN = -2, SELECT = -5, SOFT = -6;
    static Game game = Game.getInstance();
    static final List<Class<?>> screensSeen = new ArrayList<>();

    @BeforeClass
    public static void startMidlet() {
        // A controller means an earlier test class already started the MIDlet.
        if (game.controller != null) return;
        Headless.main(new String[] {"--usesystemclassloader", "TN"});
        waitFor("the main menu", () -> {
            Screen s = screen();
            // Records each new screen class, skipping repeats, so MenuTest can check the start-up
            // order.
            if (s != null && (screensSeen.isEmpty() || screensSeen.get(screensSeen.size() - 1) != s.getClass()))
                screensSeen.add(s.getClass());
            return s instanceof MenuScreen;
        });
    }

    static Screen screen() {
        return game.controller == null ? null : game.controller.screen;
    }

    static void press(int code) {
        game.controller.keyPressed(code);
        game.controller.keyReleased(code);
    }

    /**
     * Polls every 10 ms and fails the test after 20 seconds.
     */
    static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            sleep(10);
        }
    }

    /** Waits for n more ticks of the current screen. */
    static void ticks(int n) {
        // Holds on to the screen current at the call, so its count is still read if the screen
        // changes meanwhile.
        Screen s = screen();
        int until = s.ticks + n;
        waitFor(n + " ticks", () -> s.ticks >= until);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Field field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    static Object get(Object o, String name) {
        try {
            return field(o, name).get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            field(o, name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object o, String name, Object... args) {
        // Searches only methods declared by the object's own class, taking the first with a
        // matching name and argument count.
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(o, args);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Back to the main menu with the soft key. */
    static void toMenu() {
        press(SOFT);
        waitFor("the main menu", () -> screen() instanceof MenuScreen);
    }

    /** From the main menu, moves the highlight to item i and selects it. */
    static void chooseMenuItem(int i) {
        toMenu();
        // There are five items and the highlight stops at the top, so five presses always reach
        // item 0.
        for (int k = 0; k < 5; k++) press(UP);
        for (int k = 0; k < i; k++) press(DOWN);
        press(SELECT);
    }
}
