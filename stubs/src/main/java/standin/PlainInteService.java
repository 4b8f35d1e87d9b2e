/* Stand-in for the host platform: the internationalisation service: one enabled language, zh_CN. */
package standin;

import java.util.Collections;
import java.util.List;

import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;

public class PlainInteService implements IInteService {

    public List<EnabledLang> getEnabledLang() {
        return Collections.singletonList(new EnabledLang("zh_CN"));
    }
}
