/*
 * Slot limit that passes when a PlaceholderAPI-expanded value is at least a required number, and
 * otherwise sends the player a message.
 */
package eos.moe.inventory.limit;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class CompareLimit implements ISlotLimit {
    @Override
    public boolean execute(Player player, ItemStack itemStack, String inventory, String limitString) {
        // The limit string has the form "placeholder,required<->message", so "%level%,10<->msg"
        // with a level of 7 fails, since 7 < 10.
        String[] splits=limitString.split("<->");
        String[] valueAndRequiredValue=splits[0].split(",");
        double value=Double.parseDouble(PlaceholderAPI.setPlaceholders(player,valueAndRequiredValue[0]));
        double requiredValue=Double.parseDouble(valueAndRequiredValue[1]);
        if(value<requiredValue){
            player.sendMessage(splits[1]);
        }
        return value>=requiredValue;
    }
}
