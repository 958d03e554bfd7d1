package common.editor.template;

import common.editor.model.CakeTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * One template per cake of data.zip, in the sorted order of files/cake (cake1, cake2, cake3), so a
 * chooser position names the same cake, thumbnail and template. Each cake's body lies between
 * tops 420 and 980; the three texts sit on it in colours that read on its colour.
 */
public class TemplateRepository {
    private static final String SERIF = "cakefont/DejaVuSerif-BoldItalic.ttf";
    private static final String MONO = "cakefont/DejaVuSansMono-Bold.ttf";
    private static final String CONDENSED = "cakefont/DejaVuSerifCondensed-Italic.ttf";

    public static List<CakeTemplate> templates = new ArrayList<>();

    public TemplateRepository() {
        templates.clear();
        // cake1: pink block, x 60..660
        templates.add(new CakeTemplate("Happy Anniversary", SERIF, CONDENSED, SERIF,
                "#880E4F", "#4A148C", "#880E4F", 120, 450, 62, 620, 120, 800));
        // cake2: brown oval, x 40..680
        templates.add(new CakeTemplate("Love Forever", CONDENSED, SERIF, CONDENSED,
                "#FFF59D", "#FFFFFF", "#FFF59D", 200, 470, 150, 630, 200, 790));
        // cake3: light blue tier, x 140..580 at the top, 40..680 at the foot
        templates.add(new CakeTemplate("Together", MONO, SERIF, MONO,
                "#0D47A1", "#1A237E", "#0D47A1", 180, 450, 220, 620, 180, 790));
    }
}
