package com.teltavo.ati.analytics;

import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * A generic Analytic definition. This class defines the common structure of
 * all Analytics. Subclasses that need additional attributes should override
 * the getArguments method though.
 *
 * The number of parameters defined in the CatalogItem must match the number
 * of arguments.
 */
public abstract class AbstractAnalytic<V, C> implements Analytic<V, C> {

    /**
     * An empty list of Analytic dependents, returned by default.
     */
    public static final List<Analytic<?,?>> EMPTY_ANALYTIC_DEPENDENTS_LIST = Lists.newArrayList();

    private final ImmutableList<Object> arguments;

    /**
     * Initializes AbstractAnalytic's internal structures and checks that
     * the number of passed arguments is correct for this Analytic.
     *
     * @param args the arguments of this Analytic.
     */
    public AbstractAnalytic(List<? extends Object> args) {
        // getCatalogItem runs here, before the subclass's own fields are assigned, so overrides
        // must not depend on instance fields. StringWrapper returns a static.
        Preconditions.checkNotNull( getCatalogItem());
        List<ParameterDefinition> parameters = getCatalogItem().getParameters();
        String className = this.getClass().getCanonicalName();
        // Keeps the part after the last dot for the null-argument message, e.g. "a.b.Foo" becomes
        // "Foo".
        className = className.substring(className.lastIndexOf('.') + 1);
        Preconditions.checkArgument(args.size() == parameters.size(),
                "%s arguments required, %s provided",
                parameters.size(),
                args.size());
        

        // checks passed parameters
        for( int i = 0; i < args.size(); i++) {
            // Because null arguments are rejected here, hashCode and toString can call methods on
            // every argument.
            Preconditions.checkNotNull(args.get(i), "%s's %s cannot be null.", className, parameters.get( i).getName());
        }

        // Copied into an immutable list, so later changes to the caller's list do not alter this
        // analytic's arguments or hash.
        this.arguments = ImmutableList.builder().addAll(args).build();
    }

    @Override
    public abstract CatalogItem getCatalogItem();

    @Override
    public ImmutableList<Object> getArguments(){
        return this.arguments;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Analytic) {
            Analytic<V, C> other = (Analytic<V, C>) obj;
            if (!this.getCatalogItem().equals(other.getCatalogItem())) {
                // The CatalogItems have to be equal.
                return false;
            } else {
                // The parameters and values of the arguments have to be the same.
                List<Object> myArgs = this.getArguments();
                List<Object> otherArgs = other.getArguments();
                int numArgs = myArgs.size();
                for( int i = 0; i < numArgs; i++) {
                    if( myArgs.get(i) == null ? otherArgs.get(i) != null : !myArgs.get(i).equals( otherArgs.get(i))) {
                        return false;
                    }
                }
                return true; // If we've made it this far, then the two are equal.
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.getCatalogItem().hashCode();
        for (Object arg : this.getArguments()) {
            // Folds in argument order, so reordering arguments changes the hash. With catalog hash
            // h and arguments a, b the result is 13 * (13 * h + a) + b, using each part's
            // hashCode.
            result = 13 * result + arg.hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder build = new StringBuilder();
        // Produces "name(arg1,arg2)".
        build.append(this.getCatalogItem().getName() + "(");

        // adding arguments
        boolean first = true;
        for (Object a : this.getArguments()) {
            if (!first) {
                build.append(',');
            } else {
                first = false;
            }
            build.append(a.toString());
        }
        build.append(')');
        return build.toString();
    }

    /**
     * By default, no Analytics are used directly. Override this method if you have Analytic dependents
     * of your analytic.
     *
     * @return a list of Analytics that this Analytic is directly dependent on. Will not be null.
     */
    @Override
    public List<Analytic<?, ?>> getAnalyticDependents() {
        // Every analytic returns this same shared list, so callers must not add to it.
        return EMPTY_ANALYTIC_DEPENDENTS_LIST;
    }
}
