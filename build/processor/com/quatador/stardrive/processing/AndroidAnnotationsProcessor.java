package com.quatador.stardrive.processing;

import org.androidannotations.internal.AndroidAnnotationProcessor;
import org.androidannotations.internal.InternalAndroidAnnotationsEnvironment;
import org.androidannotations.internal.core.CorePlugin;
import org.androidannotations.logger.LoggerContext;
import org.androidannotations.plugin.AndroidAnnotationsPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;

/**
 * Build tool, not app code. The AndroidAnnotations 4.4.0 processor checks its "_" class suffix with
 * SourceVersion.isName, which javac 9 and later answer false ("_" became a keyword), so its init stops
 * there. The suffix is already stored when that check throws: this finishes the same init itself.
 */
public class AndroidAnnotationsProcessor extends AndroidAnnotationProcessor {

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        try {
            super.init(processingEnv);
            return;
        } catch (IllegalArgumentException suffixRejected) {
            // the rest of AndroidAnnotationProcessor.init follows
        }
        try {
            InternalAndroidAnnotationsEnvironment environment =
                    (InternalAndroidAnnotationsEnvironment) field("androidAnnotationsEnv").get(this);
            LoggerContext.getInstance().setEnvironment(environment);
            CorePlugin corePlugin = new CorePlugin();
            corePlugin.loadVersion();
            field("coreVersion").set(this, corePlugin.getVersion());
            Method loadPlugins = AndroidAnnotationProcessor.class.getDeclaredMethod("loadPlugins");
            loadPlugins.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<AndroidAnnotationsPlugin> plugins = (List<AndroidAnnotationsPlugin>) loadPlugins.invoke(this);
            plugins.add(0, corePlugin);
            environment.setPlugins(plugins);
        } catch (Exception e) {
            throw new IllegalStateException("AndroidAnnotations could not start", e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = AndroidAnnotationProcessor.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
