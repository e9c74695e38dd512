window.zkEngineLocal = "engine.js from the app's assets";
