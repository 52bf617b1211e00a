package fr.mellaren.mobility.myclsdroiddata;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.SecureWMSLayer_;
import fr.mellaren.mobility.myclsdroiddata.service.android.PlanifyAlarmHandler_;
import fr.mellaren.mobility.myclsdroiddata.service.datadownload.DataDownloadControllerImpl_;
import fr.mellaren.mobility.myclsdroiddata.service.datadownload.DataDownloadTaskImpl_;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSDaoFactory_;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.CLSTileWriter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with org.apache.http taken from the app's HttpClient 4.5 rather than from the few
 * legacy classes of that package in android-all, which lack what HttpClient 4.5 reads. Each test
 * gets a new application, as a new process would: the app's singletons and ORMLite's shared
 * helper, which outlive a test in the sandbox, are cleared after it.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return ClearSingletons.class;
    }

    public static class ClearSingletons extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            try {
                for (Class<?> type : new Class<?>[] {CLSDaoFactory_.class, DataDownloadTaskImpl_.class,
                        DataDownloadControllerImpl_.class, PlanifyAlarmHandler_.class, SecureWMSLayer_.class, CLSTileWriter.class}) {
                    for (Field field : type.getDeclaredFields()) {
                        if (field.getType() == type) {
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            OpenHelperManager.setHelper(null);
            CLSApplication.CMAP_LAYER_VALIDITY = 30;
            super.afterTest(method);
        }
    }
}
