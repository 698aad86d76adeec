// Stand-in for the configurator host's code generation hook, which is the maker's program and
// not part of this project. The host calls these events around code generation.
package com.microchip.mh3.generate;

public abstract class GenerateInterface
{
	public abstract void preGenerateEvent();

	public abstract void processDataModel(GenerateState state);

	public abstract void preFilePreprocessEvent(GenerateState state) throws Exception;

	public abstract boolean interfaceValidationEvent();

	public abstract void preFinalProcessing(GenerateState state) throws Exception;

	public abstract void generateFinished();

	public abstract void preItemRemovalEvent(GenerateState state);
}
