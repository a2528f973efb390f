document.title = "Offline landing (script ran)";
