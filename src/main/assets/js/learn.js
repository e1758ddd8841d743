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
function olMove(optId, dir, elementId) {
	var row = document.getElementById(optId), list = row.parentNode, other = dir < 0 ? row.previousElementSibling : row.nextElementSibling;
	if (other)
		list.insertBefore(dir < 0 ? row : other, dir < 0 ? other : row);
	var order = [];
	for (var i = 0; i < list.children.length; i++)
		order.push(optNum(list.children[i].id));
	JavaBridge.storeAnswer(elementId, order.join(','));
}
// Drag and drop: the item dragged, its component's number and id, and the copy that follows the finger.
var dd = null;
function ddStart(e, item, c, elementId) {
	dd = {item: item, c: c, elementId: elementId, f: document.getElementById('ddf' + c)};
	dd.f.innerHTML = item.innerHTML;
	dd.f.style.display = 'block';
	item.style.visibility = 'hidden';
	ddMove(e);
}
function ddMove(e) {
	if (!dd || !e || !e.touches || !e.touches.length)
		return;
	dd.f.style.left = (e.touches[0].pageX - dd.f.offsetWidth / 2) + 'px';
	dd.f.style.top = (e.touches[0].pageY - dd.f.offsetHeight) + 'px';
	e.preventDefault();
}
// Drops the item into the gap or zone under the finger (a full gap gives its item back to the pool,
// a full zone refuses), else into the pool; then posts each item's place: a gap or zone number, or -1.
function ddEnd(e) {
	if (!dd)
		return;
	var d = dd, t = e.changedTouches[0], pre = 'ddt' + d.c + '_', pool = document.getElementById('ddp' + d.c);
	dd = null;
	d.f.style.display = 'none';
	d.item.style.visibility = 'visible';
	var p = document.elementFromPoint(t.clientX, t.clientY);
	while (p && p != pool && !(p.id && p.id.indexOf(pre) == 0))
		p = p.parentNode;
	if (!p)
		p = pool;
	var held = p.getElementsByClassName('ddItem'), max = parseInt(p.getAttribute('data-max'));
	if (p != pool && d.item.parentNode != p && held.length >= max) {
		if (max == 1)
			pool.appendChild(held[0]);
		else
			p = pool;
	}
	p.appendChild(d.item);
	var items = document.querySelectorAll('[id^="dd' + d.c + '_"]'), v = [];
	for (var i = 0; i < items.length; i++)
		v[optNum(items[i].id)] = items[i].parentNode.id.indexOf(pre) == 0 ? optNum(items[i].parentNode.id) : -1;
	JavaBridge.storeAnswer(d.elementId, v.join(','));
}
