// Stand-in for the attribute plugin SX-Attribute: attributes by name, read from lore lines
// "Name: number" (the "Level" line is the item's level, not an attribute) and summed.
package github.saukiya.sxattribute.data.attribute;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.inventory.ItemStack;

public class SXAttributeData {
    private final Map<String, Double> values = new TreeMap<>();

    public SXAttributeData add(SXAttributeData data) {
        data.values.forEach((name, value) -> values.merge(name, value, Double::sum));
        return this;
    }

    public SXAttributeData addItem(ItemStack item) {
        List<String> lore = item == null || item.getItemMeta() == null ? null : item.getItemMeta().getLore();
        if (lore != null) {
            for (String line : lore) {
                String[] nameAndValue = line.split(": ", 2);
                if (nameAndValue.length == 2 && !nameAndValue[0].equals("Level") && nameAndValue[1].trim().matches("-?[0-9]+(\\.[0-9]+)?")) {
                    values.merge(nameAndValue[0].trim(), Double.valueOf(nameAndValue[1].trim()), Double::sum);
                }
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
