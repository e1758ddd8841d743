// Learning page: the component handlers; each answer goes to the app through JavaBridge.storeAnswer.
function optNum(optId) { return parseInt(optId.substring(optId.lastIndexOf('_') + 1)); }
function optGroup(optId) { return document.querySelectorAll('[id^="' + optId.substring(0, optId.lastIndexOf('_') + 1) + '"]'); }
function setActiveSfx(id) {
	var list = document.getElementsByClassName('sfxGadget');
	for (var i = 0; i < list.length; i++)
		list[i].className = list[i].id == id ? 'sfxGadget sfxActive' : 'sfxGadget';
}
function toggleBit(optId, field, elementId) {
	var f = document.getElementById(field), bit = 1 << optNum(optId);
	f.value = parseInt(f.value) ^ bit;
	JavaBridge.storeAnswer(elementId, f.value);
	return (f.value & bit) != 0;
}
function cbClick(optId, elementId) {
	var on = toggleBit(optId, optId.substring(0, optId.lastIndexOf('_')), elementId);
	document.getElementById(optId).style.backgroundPosition = on ? '-27px' : '0px';
}
function rdClick(optId, elementId) {
	var list = optGroup(optId);
	for (var i = 0; i < list.length; i++)
		list[i].style.backgroundPosition = list[i].id == optId ? '-27px' : '0px';
	JavaBridge.storeAnswer(elementId, '' + optNum(optId));
}
function rdContentClick(optContentId, elementId) {
	var list = optGroup(optContentId);
	for (var i = 0; i < list.length; i++)
		list[i].className = list[i].id == optContentId ? 'cbQuestion rdSelected' : 'cbQuestion';
	JavaBridge.storeAnswer(elementId, '' + optNum(optContentId));
}
function phClick(optId, mode, elementId) {
	var on = toggleBit(optId, optId.substring(0, optId.lastIndexOf('_')), elementId);
	document.getElementById(optId).style.textDecoration = on ? mode : 'none';
}
function trClick(elementId) {
	var a = document.getElementById(elementId + '_1'), b = document.getElementById(elementId + '_2');
	var on = b.style.display == 'none';
	a.style.display = on ? 'none' : 'inline';
	b.style.display = on ? 'inline' : 'none';
}
