// skin<->提示: 物品带有时装才能放入
function execute(player, itemStack, inventory, argument) {
    if (DragonAPI.static.getItemSkinName(itemStack) == null) {
        player.sendMessage(argument);
        return false;
    }
    return true;
}
