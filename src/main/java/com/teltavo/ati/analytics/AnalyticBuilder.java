package com.teltavo.ati.analytics;

import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Builder for Analytic objects.
 */
public class AnalyticBuilder {

    private final Constructor<? extends Analytic<?,?>> constructor;
    private final ImmutableList<ParameterDefinition> paramDefs;
    private final CatalogItem catalogItem;
    private final Object[] paramObjs;

    /**
     * Initializes the AnalyticBuilder with the corresponding information obtained from the class definition.
     * @param cItem the CatalogItem describing the Analytic.
     * @param constructor the class constructor for the Analytic.
     */
    public AnalyticBuilder(CatalogItem cItem, Constructor<? extends Analytic<?, ?>> constructor) {
        this.catalogItem = cItem;
        this.paramDefs = cItem.getParameters();
        // A null slot means the parameter is unset. Slots follow the catalog's parameter order.
        this.paramObjs = new Object[this.paramDefs.size()];
        this.constructor = constructor;
    }
    
    /**
     * Tries to create a new Analytic with the specified parameters
     * @return the newly created Analytic
     */
    @SuppressWarnings("unchecked")
    public Analytic<?,?> build() {
        int assignedParamCount = getAssignedParametersCount();
        // Every parameter must be set before building; a missing one raises IllegalStateException.
        Preconditions.checkState(paramDefs.size() == assignedParamCount, "Analytic requires %s parameters, %s provided", paramDefs.size(), assignedParamCount);

        try {
            // The slot array becomes the constructor's arguments, so catalog order must equal
            // constructor parameter order.
            return constructor.newInstance(paramObjs);
        } catch (InstantiationException e) {
            throw new IllegalStateException("Can't instantiate Analytic object", e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Can't instantiate Analytic object", e);
        } catch (InvocationTargetException e) {
            // This wraps whatever the Analytic constructor itself threw, such as a failed argument
            // check. All three cases surface as IllegalStateException with the cause kept.
            throw new IllegalStateException("Can't instantiate Analytic object", e);
        }
    }

    /**
     * Sets the value of a specific argument given by its identifier.
     * @param paramId the String identifier of the parameter we want to set.
     * @param paramValue the value that is set to the parameter.
     * @return the builder.
     */
    @SuppressWarnings("unchecked")
    public AnalyticBuilder setParameter(String paramId, Analytic<?,?> paramValue) {
        Preconditions.checkNotNull( paramId, "AnalyticBuilder's parameter id cannot be null.");
        Preconditions.checkState( !paramId.isEmpty(), "AnalyticBuilder's parameter id cannot be empty.");
        Preconditions.checkArgument(this.catalogItem.containsParameterID(paramId), "Specified parameter id \"%s\" does not correspond to a valid parameter name.", paramId);
        int index = catalogItem.getParameterIndex(paramId);
        return setParameter(index, paramValue);
    }

    /**
     * Sets the value of the i-th argument considering the order given in the CatalogItem,
     * checking the type of the passed parameter.
     *
     * @param index the identifier of the parameter.
     * @param paramValue the value to be set.
     * @return the AnalyticBuilder with the modified parameter.
     */
    @SuppressWarnings("unchecked")
    public AnalyticBuilder setParameter(int index, Analytic<?,?> paramValue) {
        Preconditions.checkElementIndex(index, paramObjs.length, "Invalid specified parameter index.");
        Preconditions.checkNotNull(paramValue, "AnalyticBuilder's parameter value cannot be null.");
        ParameterDefinition pDef = paramDefs.get(index);
        // The type check uses the constructor's declared type at this index; the catalog type
        // appears only in the message.
        Class<?> pType = constructor.getParameterTypes()[index];

        Preconditions.checkArgument(pType.isAssignableFrom(paramValue.getClass()),
                                    "Wrong class for argument %s: requires %s, provided %s",
                                    pDef.getName(),
                                    pDef.getType().name(),
                                    paramValue.getCatalogItem().getReturnType());
        
        // Setting a slot again replaces the earlier value without changing the assigned count.
        paramObjs[index] = paramValue;
        return this;
    }

    /**
     * Returns the number of parameters that have been explicitly set by the user at this point.
     * @return the number of parameters.
     */
    private int getAssignedParametersCount() {
        // setParameter never stores null, so a set slot cannot be cleared and this count only
        // grows.
        int count = 0;
        for (Object id: paramObjs) {
            if (id != null) {
                count++;
            }
        }
        return count;
   }
}
