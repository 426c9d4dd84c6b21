package caldanor.storysaver.apputils;

import caldanor.storysaver.appmodel.HilightStory_setter;

import java.util.Comparator;

/**
 * Orders highlight items by date, oldest first (getDate holds epoch seconds). The grid shows the
 * list from its end, so this order shows the most recent first.
 */
public class HilighStoryShowDate implements Comparator<HilightStory_setter> {
    @Override
    public int compare(HilightStory_setter story1, HilightStory_setter story2) {
        return Long.compare(Long.parseLong(story1.getGetDate()), Long.parseLong(story2.getGetDate()));
    }
}
