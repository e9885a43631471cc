package net.sourceforge.zbar;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for ZBar's SymbolSet (not app code): the codes the last scan found.
 */
public class SymbolSet implements Iterable<Symbol> {

    private final List<Symbol> symbols;

    SymbolSet(List<Symbol> symbols) {
        this.symbols = symbols;
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }
}
