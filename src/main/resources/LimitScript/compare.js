// compare<->变量,要求值<->提示: 变量的值不小于要求值才能放入
function execute(player, itemStack, inventory, argument) {
    var splits = argument.split("<->");
    var values = splits[0].split(",");
    var value = parseFloat(PlaceholderAPI.static.setPlaceholders(player, values[0]));
    if (value < parseFloat(values[1])) {
        player.sendMessage(splits[1]);
        return false;
    }
    return true;
}
