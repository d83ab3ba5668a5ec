package unnamed;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.junit.Assert;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator, headless: the game's MIDlet, base.MainMidlet, is started
 * once per JVM on a 240x320 device with record stores in memory, and the test class is loaded by
 * the same MIDlet class loader, so it sees the game's classes as the running game does. The test
 * methods are found on the class as compiled (the loader's rewritten copy has no annotations) and
 * run on the copy. Each test class gets its own JVM (see the pom), so its game starts fresh.
 */
public class EmuRunner extends BlockJUnit4ClassRunner {
    private static MIDletClassLoader loader;
    private final Class<?> inEmu;

    public EmuRunner(Class<?> klass) throws InitializationError {
        super(klass);
        try {
            inEmu = start().loadClass(klass.getName());
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    private static synchronized MIDletClassLoader start() {
        if (loader == null) {
            String cp = new File("target/test-classes").getAbsolutePath() + File.pathSeparator
                    + new File("target/classes").getAbsolutePath();
            Headless.main(new String[] {"--quiet", "--resizableDevice", "240", "320", "--appclasspath", cp, "base.MainMidlet"});
            loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            // the tests share these with the emulator, not copies of their own
            loader.disableClassPreporcessing(Assert.class);
            loader.disableClassPreporcessing(MIDletBridge.class);
            loader.disableClassPreporcessing(MIDletAccess.class);
            loader.disableClassPreporcessing(DisplayAccess.class);
        }
        return loader;
    }

    protected Object createTest() throws Exception {
        return inEmu.getConstructor().newInstance();
    }

    protected Statement methodInvoker(final FrameworkMethod method, final Object test) {
        return new Statement() {
            public void evaluate() throws Throwable {
                try {
                    inEmu.getMethod(method.getName()).invoke(test);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
    }
}
