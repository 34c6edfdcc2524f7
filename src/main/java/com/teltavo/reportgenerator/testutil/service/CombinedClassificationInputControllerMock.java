/*
 * Keeps combined classification inputs for tests in a HashMap keyed by each input's name; saving
 * fills the map and the getter looks inputs up by that key.
 */
package com.teltavo.reportgenerator.testutil.service;

import com.teltavo.datacontroller.internal.DataControllerUnsupported;
import com.teltavo.model.classification.CombinedClassificationInput;

import java.util.HashMap;
import java.util.Map;

public class CombinedClassificationInputControllerMock extends DataControllerUnsupported
{

    private final Map<String, CombinedClassificationInput> inputs = new HashMap<String, CombinedClassificationInput>();

    @Override
    public CombinedClassificationInput getCombinedClassificationInput(String input)
    {
        return inputs.get(input);
    }

    @Override
    public void saveCombinedClassificationInput(CombinedClassificationInput input)
    {
        // Saving an input whose name is already present replaces the earlier one, and an unknown
        // name makes the getter return null.
        inputs.put(input.getName(), input);
    }
}
