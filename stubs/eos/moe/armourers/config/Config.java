// Stand-in for the skin plugin DragonArmourers: its config.
package eos.moe.armourers.config;

public class Config {
    public static boolean changeChannel = false;
}
