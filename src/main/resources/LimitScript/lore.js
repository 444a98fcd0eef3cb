// lore<->文字: 物品的某行lore包含该文字才能放入
function execute(player, itemStack, inventory, argument) {
    var lore = itemStack.getItemMeta() == null ? null : itemStack.getItemMeta().getLore();
    for (var i = 0; lore != null && i < lore.size(); i++) {
        if (lore.get(i).indexOf(argument) >= 0) {
            return true;
        }
    }
    player.sendMessage("§c该槽位只能放入lore含有[" + argument + "]的物品");
    return false;
}
