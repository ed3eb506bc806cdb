// Stand-in for Minecraft's DoubleInventory (class_1258): two inventories shown as one (a double chest).
package net.minecraft;

public class class_1258 implements class_1263 {
    private final class_1263 first, second;

    public class_1258(class_1263 first, class_1263 second) {
        this.first = first;
        this.second = second;
    }

    /** isPart(inventory). */
    public boolean method_5405(class_1263 inv) { return inv == first || inv == second; }

    private class_1263 inv(int slot) { return slot < first.method_5439() ? first : second; }

    private int at(int slot) { return slot < first.method_5439() ? slot : slot - first.method_5439(); }

    @Override public int method_5439() { return first.method_5439() + second.method_5439(); }

    @Override public boolean method_5442() { return first.method_5442() && second.method_5442(); }

    @Override public class_1799 method_5438(int slot) { return inv(slot).method_5438(at(slot)); }

    @Override public class_1799 method_5434(int slot, int amount) { return inv(slot).method_5434(at(slot), amount); }

    @Override public class_1799 method_5441(int slot) { return inv(slot).method_5441(at(slot)); }

    @Override public void method_5447(int slot, class_1799 stack) { inv(slot).method_5447(at(slot), stack); }

    @Override public void method_5431() {
        first.method_5431();
        second.method_5431();
    }

    @Override public boolean method_5443(class_1657 p) { return first.method_5443(p) && second.method_5443(p); }

    @Override public void method_5448() {
        first.method_5448();
        second.method_5448();
    }

    @Override public int method_5444() { return first.method_5444(); }

    @Override public boolean method_5437(int slot, class_1799 stack) { return inv(slot).method_5437(at(slot), stack); }

    @Override public void method_5435(class_1657 p) {
        first.method_5435(p);
        second.method_5435(p);
    }

    @Override public void method_5432(class_1657 p) {
        first.method_5432(p);
        second.method_5432(p);
    }
}
