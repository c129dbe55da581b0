/*
 * Stand-in for the host framework's script engine interface (not the framework's code).
 */
package com.ai.ipu.script;

public interface IScriptFuncEngine {
    Object executeFunc(String func, Object[] args) throws Exception;
}
