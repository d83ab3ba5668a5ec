package unnamed;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.junit.Assert;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.Injected;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs a test class inside MicroEmulator: a copy of the class and the game's code are loaded by
 * MicroEmulator's MIDlet class loader, which rewrites their resource look-ups as the host does,
 * and the record stores are MicroEmulator's, kept in memory. The test methods are found on the
 * class as compiled (the rewritten copy has lost its annotations) and run on the copy.
 */
public class EmuRunner extends BlockJUnit4ClassRunner {
    private final Class<?> inEmu;

    public EmuRunner(Class<?> klass) throws InitializationError {
        super(klass);
        try {
            MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
            config.addAppClassPath(new File("target/test-classes").getAbsolutePath());
            config.addAppClassPath(new File("target/classes").getAbsolutePath());
            MIDletClassLoader loader = new MIDletClassLoader(EmuRunner.class.getClassLoader());
            loader.configure(config, true);
            loader.disableClassPreporcessing(Injected.class);
            loader.disableClassPreporcessing(Assert.class);
            MIDletResourceLoader.classLoader = loader;
            Common common = new Common(null);
            common.setRecordStoreManager(new MemoryRecordStoreManager());
            MIDletBridge.setMicroEmulator(common);
            inEmu = loader.loadClass(klass.getName());
        } catch (Exception e) {
            throw new InitializationError(e);
        }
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
