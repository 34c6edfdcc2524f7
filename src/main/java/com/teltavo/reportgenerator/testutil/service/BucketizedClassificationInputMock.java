/*
 * Stores bucketized classification inputs in a list for tests and finds them by name with a linear
 * scan.
 */
package com.teltavo.reportgenerator.testutil.service;

import com.teltavo.datacontroller.internal.DataControllerUnsupported;
import com.teltavo.model.classification.BucketizedClassificationInput;

import java.util.ArrayList;
import java.util.Collection;

public class BucketizedClassificationInputMock extends DataControllerUnsupported
{
    /**
     * Package-private, so tests in the same package can seed it directly. Saving appends without
     * checking, so two inputs with the same name can both be held, and the getter returns the one
     * saved first; no match returns null.
     */
    Collection<BucketizedClassificationInput> inputs = new ArrayList<BucketizedClassificationInput>();

    @Override
    public BucketizedClassificationInput getBucketizedClassificationInput(String name)
    {
        for (BucketizedClassificationInput input : inputs)
        {
            if (input.getName().equals(name))
            {
                return input;
            }
        }

        return null;
    }

    @Override
    public void saveBucketizedClassificationInput(BucketizedClassificationInput input)
    {
        inputs.add(input);
    }
}
