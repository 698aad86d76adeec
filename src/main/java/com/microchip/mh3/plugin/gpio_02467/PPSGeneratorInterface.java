/*
 * Hooks PPS pin handling into code generation. Before generation it prints the priority-pin
 * message and, only in headless runs, refreshes the PPS tree. The other generation hooks do
 * nothing.
 */
package com.microchip.mh3.plugin.gpio_02467;

import com.microchip.gpio_01618.PPSManager;
import com.microchip.gpio_01618.PPSState;
import com.microchip.mh3.Core;
import com.microchip.mh3.generate.GenerateInterface;
import com.microchip.mh3.generate.GenerateState;

public class PPSGeneratorInterface extends GenerateInterface {

    @Override
    public void preGenerateEvent() {
        PPSManager.printMessageForPriorityPins();

        // Other core types skip the tree update here.
        if (Core.getInstance().getType() == Core.Type.Headless) {
            PPSState.updateTree();
        }
    }

    @Override
    public void processDataModel(GenerateState state) {
    }

    @Override
    public void preFilePreprocessEvent(GenerateState state) throws Exception {
    }

    @Override
    public boolean interfaceValidationEvent() {
        // Validation always succeeds, so this interface never blocks generation.
        return true;
    }

    @Override
    public void preFinalProcessing(GenerateState state) throws Exception {
    }

    @Override
    public void generateFinished() {
    }

    @Override
    public void preItemRemovalEvent(GenerateState state) {
    }
}
