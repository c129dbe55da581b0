/*
 * Stand-in for the host framework's ScriptEngineFactory (not the framework's code):
 * hands the script on to the Nashorn JavaScript engine.
 */
package com.ai.ipu.script;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

public class ScriptEngineFactory {
    public static IScriptFuncEngine createJsFuncScriptEngine(String script) throws ScriptException {
        ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
        engine.eval(script);
        return (func, args) -> ((Invocable) engine).invokeFunction(func, args);
    }
}
