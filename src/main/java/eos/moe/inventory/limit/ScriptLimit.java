/*
 * Slot limit that runs a JavaScript function named execute on a shared Nashorn engine. The script
 * is either fixed at construction or read from a file. It is evaluated with DragonAPI,
 * PlaceholderAPI and the plugin logger bound as globals, then execute(player, itemStack,
 * inventory, limitString) is invoked and must return a Boolean.
 */
package eos.moe.inventory.limit;

import eos.moe.armourers.api.DragonAPI;
import eos.moe.inventory.DragonInventory;

import java.io.File;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ScriptLimit implements ISlotLimit {
    private static ScriptEngine engine;

    /**
     * Must run before any check, because engine is null until then; it is static, so every
     * ScriptLimit shares its globals and definitions.
     */
    public static void initScriptEngine(){
        ScriptEngineManager factory = new ScriptEngineManager();
        engine=factory.getEngineByName("nashorn");
    }

    private DragonInventory plugin;
    private String script;
    private File file;

    public ScriptLimit(DragonInventory plugin,String script) {
        this.plugin=plugin;
        this.script=script;
    }

    public ScriptLimit(DragonInventory plugin,File file) {
        this.plugin=plugin;
        this.file=file;
    }

    @Override
    public boolean execute(Player player, ItemStack itemStack, String inventory,String limitString) throws Exception {
        String script=this.script;
        // A file-backed limit rereads the file on every check, so edits apply without rebuilding
        // the limit.
        if(file!=null) {
            script = plugin.readFile(file);
        }
        engine.put("DragonAPI",DragonAPI.class);
        engine.put("PlaceholderAPI",PlaceholderAPI.class);
        engine.put("logger",plugin.getLogger());
        engine.eval(script);
        if(engine instanceof Invocable) {
            Invocable invocable=(Invocable)engine;
            Object obj= invocable.invokeFunction("execute",player,itemStack,inventory,limitString);
            if(obj instanceof Boolean){
                return (boolean) obj;
            }else{
                throw new RuntimeException("js需要返回一个boolean的结果");
            }
        }else{
            return false;
        }
    }
}
