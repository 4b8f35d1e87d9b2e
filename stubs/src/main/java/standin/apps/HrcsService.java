/* Stand-in for the host platform: the prompt service of application hrcs (IHRCSService); no prompts are configured. */
package standin.apps;

import java.util.ArrayList;
import java.util.List;

public class HrcsService {

    public List<String> queryPromptForString(String pageName, String controlName, Object entityData) {
        return new ArrayList<>();
    }
}
