// permission<->权限: 玩家拥有该权限才能放入
function execute(player, itemStack, inventory, argument) {
    if (!player.hasPermission(argument)) {
        player.sendMessage("§c你需要权限" + argument + "才能放入此槽位");
        return false;
    }
    return true;
}
