// Rewrites support-library AARs to androidx with the jetifier (jetifier-processor, from Maven).
// usage: java -cp 'target/jetifier/*' scripts/Jetify.java IN.aar OUT.aar [IN.aar OUT.aar ...]
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        Set<FileMapping> files = new LinkedHashSet<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            files.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        }
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, false, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        processor.transform2(files, true, false);
    }
}
