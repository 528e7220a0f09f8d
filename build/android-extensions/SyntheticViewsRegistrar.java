// Build tool, not app code. The kotlin-android-extensions 1.9.22 plugin still holds the synthetic
// view and @Parcelize extensions, but its own registrar always reports that the plugin is no longer
// supported. This registrar registers the same extensions without that error; the build puts it in
// place of the original (see pom.xml).
package build.androidext;

import com.intellij.mock.MockProject;
import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

public class SyntheticViewsRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        boolean experimental = "true".equals(configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
        AndroidComponentRegistrar.Companion.registerParcelExtensions(project);
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, experimental, project);
    }
}
